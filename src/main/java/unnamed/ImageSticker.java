package unnamed;

import android.content.Context;

/**
 * A single picture from the store used as a sticker or a background: the picture's url and its
 * preview (the pack icon).
 */
public class ImageSticker extends EffectConfig {
    private final String imageUrl;
    private boolean backgroundMode;
    private boolean colorBackground;
    private boolean photoBackground;

    public ImageSticker(Context context, String pkgName, String imageUrl, String previewUrl) {
        super(pkgName, context.getResources());
        this.imageUrl = imageUrl;
        this.subtitle = previewUrl;
        this.downloaded = true;
        setReady(true);
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setBackgroundMode(boolean backgroundMode) {
        this.backgroundMode = backgroundMode;
    }

    public boolean isBackgroundMode() {
        return backgroundMode;
    }

    public void setColorBackground(boolean colorBackground) {
        this.colorBackground = colorBackground;
    }

    public boolean isColorBackground() {
        return colorBackground;
    }

    public void setPhotoBackground(boolean photoBackground) {
        this.photoBackground = photoBackground;
    }

    public boolean isPhotoBackground() {
        return photoBackground;
    }
}
