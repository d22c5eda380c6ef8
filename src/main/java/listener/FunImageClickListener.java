package listener;

import net.prilevel.app.entry.FunImagesEntity;

import java.util.List;

/** A tap on one image of a strip, with the strip's whole list. */
public interface FunImageClickListener {
    void onImageClick(FunImagesEntity image, List<FunImagesEntity> images);
}
