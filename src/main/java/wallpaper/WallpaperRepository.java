/*
 * Builds gallery entries from a fixed list of names, in the order of NAMES, all under one base
 * URL.
 */
package wallpaper;

import java.util.ArrayList;

/**
 * The app's wallpapers, each a preview image and a video on the catalog server.
 */
public class WallpaperRepository {

    private static final String BASE_URL = "https://catalog.example/static/wallpapers/";
    private static final String[] NAMES = {"rain_1", "rain_2", "rain_3"};

    /**
     * Returns a new list on every call, since WallpaperViewModel shuffles it in place.
     */
    public static ArrayList<Wallpaper> loadWallpapers() {
        ArrayList<Wallpaper> wallpapers = new ArrayList<Wallpaper>();
        for (String name : NAMES) {
            // For name x the URLs are the base plus x.png and the base plus x.mp4, so a new name
            // needs both files on the server.
            wallpapers.add(new Wallpaper(BASE_URL + name + ".png", BASE_URL + name + ".mp4"));
        }
        return wallpapers;
    }
}
