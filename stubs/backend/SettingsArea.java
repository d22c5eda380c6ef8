// Stands in for the app's backend, which can't be had here: settings, version, gifts and files.
package backend;

import com.google.gson.JsonObject;

/**
 * system/setting -> DefaultSettingEntity {gift_version}; user/versioncheck3 -> VersionEntity (the
 * release in State.release); gift/list -> the gift catalog; user/set-notify-type {notify_type};
 * system/submit-log {content, log_file_path}; user/get-presigned-url (signed: distinct, file_type,
 * type, ts, sign) -> UploadUrlResponseEntity {pre_url, img_path, file_path}, a URL to PUT the file
 * at; GET media/NAME serves back what was uploaded.
 */
class SettingsArea implements Area {
    @Override
    public void addTo(Backend backend) {
        State state = backend.state;
        backend.serve("system/setting", false, call -> {
            JsonObject setting = new JsonObject();
            setting.addProperty("gift_version", state.giftVersion);
            return setting;
        });
        backend.serve("user/versioncheck3", false, call -> state.release);
        backend.serve("gift/list", false, call -> state.gifts);
        backend.serve("user/set-notify-type", true, call -> {
            call.user.info.addProperty("notify_type", call.optInt("notify_type", 1));
            return null;
        });
        backend.serve("system/submit-log", true, call -> {
            JsonObject log = call.body.deepCopy();
            log.addProperty("guid", call.user.guid());
            state.feedbackLogs.add(log);
            return null;
        });
        backend.serve("user/get-presigned-url", true, call -> {
            call.checkSign();
            String slot = call.string("distinct") + "-" + state.newSecret() + "." + call.string("type");
            state.uploadSlots.add(slot);
            JsonObject url = new JsonObject();
            url.addProperty("pre_url", state.baseUrl + "upload/" + slot);
            url.addProperty("img_path", state.baseUrl + "media/" + slot);
            url.addProperty("file_path", "media/" + slot);
            return url;
        });
        backend.serve("PUT upload/*", false, call -> {
            String slot = call.path.substring("upload/".length());
            if (!state.uploadSlots.remove(slot)) {
                throw new Failure(Backend.FAILED, "This upload URL is not valid");
            }
            return state.keep(slot, call.contentType, call.bytes);
        });
        backend.serve("GET media/*", false, call -> {
            State.Upload upload = state.uploads.get(call.path.substring("media/".length()));
            if (upload == null) {
                throw new Failure(404, "No such file", 404);
            }
            call.replyType = upload.contentType;
            return upload.bytes;
        });
    }
}
