/*
 * Checks AppLinkLoader's fetch with a fallback URL and its parse of the apps JSON, against a file
 * the catalog server serves.
 */
package wallpaper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import catalog.CatalogServer;

@RunWith(RobolectricTestRunner.class)
public class AppLinkLoaderTest {

    @Test
    public void fallsBackWhenTheMainUrlFails() throws Exception {
        CatalogServer.start();
        // Read from the folder the server serves, so the expected text is that same file; newlines
        // are removed before comparing because the fetched text comes back without them.
        String catalog = new String(Files.readAllBytes(new File("stubs/catalog/static/ext_new.json").toPath()));

        // The first URL names an absent file, so the server answers 404 and the loader has to move
        // on to the second.
        String text = AppLinkLoader.fetchWithFallback("https://catalog.example/static/missing.json",
                "https://catalog.example/static/ext_new.json");

        assertEquals(catalog.replace("\n", ""), text);
    }

    @Test
    public void aMalformedEntryStopsTheParseButKeepsTheEntriesBeforeIt() {
        // The second entry has no PictureLink.
        String text = "{\"apps\":["
                + "{\"Id\":\"com.example.a\",\"Name\":\"A\",\"PictureLink\":\"a.png\"},"
                + "{\"Id\":\"com.example.b\",\"Name\":\"B\"},"
                + "{\"Id\":\"com.example.c\",\"Name\":\"C\",\"PictureLink\":\"c.png\"}]}";

        List<AppLink> apps = AppLinkLoader.parseApps(text, RuntimeEnvironment.getApplication());

        // Parsing stops at that entry: A is kept, and C is lost though it is well formed.
        assertEquals(1, apps.size());
        assertEquals("com.example.a", apps.get(0).getPackageName());
    }
}
