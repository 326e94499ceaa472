/*
 * A plain pair of URL strings in public, mutable fields; nothing checks them for null.
 */
package wallpaper;

/**
 * One gallery entry: the preview image shown in the grid and the video that becomes the wallpaper.
 */
public class Wallpaper {

    public String previewUrl;
    public String videoUrl;

    public Wallpaper(String previewUrl, String videoUrl) {
        this.previewUrl = previewUrl;
        this.videoUrl = videoUrl;
    }
}
