package net.prilevel.app.app;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import app.koin.KoinStarter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import com.onesignal.OneSignal;

import io.branch.referral.Branch;

import net.prilevel.app.R;
import net.prilevel.app.agora.AgoraService;
import net.prilevel.app.agora.WorkerThread;

/** The application: holds the process-wide state that screens share and starts dependency injection. */
public class App extends Application {
    public static App instance;

    /** Ticket prices from the store, by product id. */
    private final Map<String, String> priceMap = new HashMap<>();

    /** Runs the live video engine; started by initWorkerThread. */
    private WorkerThread workerThread;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        new KoinStarter().initKoin(this);
        // Deep links and share links: screens read the parameters of the link that opened the app.
        // Branch's key and its API's address are settings: the system properties
        // prilevel.branch.key and prilevel.branch.apiUrl, else the strings branch_key and
        // branch_api_url (no address keeps Branch's own).
        String branchApiUrl = System.getProperty("prilevel.branch.apiUrl", getString(R.string.branch_api_url));
        if (!branchApiUrl.isEmpty()) {
            Branch.setAPIUrl(branchApiUrl);
        }
        Branch.getAutoInstance(this, System.getProperty("prilevel.branch.key", getString(R.string.branch_key)));
        // Push: the screens send OneSignal tags, and logging out clears them (app id: onesignal_app_id).
        OneSignal.initWithContext(this);
        OneSignal.setAppId(getString(R.string.onesignal_app_id));
        // Images for FrescoImageView; the Java memory pools and transcoder need no native library.
        Fresco.initialize(this, ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .build());
    }

    public Map<String, String> getPriceMap() {
        return priceMap;
    }

    public synchronized void initWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(getApplicationContext());
            workerThread.start();
        }
    }

    public synchronized WorkerThread getWorkerThread() {
        return workerThread;
    }

    public AgoraService getLiveService() {
        return AgoraService.getInstance();
    }

    /** Ends the current live session: leaves its channels and resets the service. */
    public void destroyLive() {
        AgoraService.getInstance().onDestroy();
    }
}
