/*
 * Each getWallpapers call reloads from WallpaperRepository and shuffles in place, so every caller
 * sees a new random order.
 */
package wallpaper;

import androidx.lifecycle.ViewModel;

import java.util.ArrayList;
import java.util.Collections;

public class WallpaperViewModel extends ViewModel {
        private ArrayList<Wallpaper> wallpapers;


        public ArrayList<Wallpaper> getWallpapers() {
            wallpapers = WallpaperRepository.loadWallpapers();
            Collections.shuffle(wallpapers);

            return  wallpapers;
        }

  }
