/*
 * Finds every R.layout, R.drawable, R.raw, R.string and R.anim reference in the main sources with
 * a regex and collects them as "type/name" in a sorted set. For each one it reads the id from the
 * nested R class by reflection and checks that the resources map that id back to the same name. It
 * then checks that layouts inflate, drawables are bitmaps wider than zero, raw files have at least
 * one byte and strings are non-empty. Anim entries get only the name check.
 */
package ch.ethz.inf.vs.poker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;

import ch.ethz.inf.vs.poker.activity.ChooserActivity;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Every layout, drawable, sound, animation and string that the code names through R resolves to a
 * resource of that name, with R's id, and every layout inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void everyResourceTheCodeNamesExistsUnderItsId() throws Exception {
        Set<String> named = new TreeSet<String>();
        Pattern reference = Pattern.compile("R\\.(layout|drawable|raw|string|anim)\\.(\\w+)");
        try (Stream<Path> files = Files.walk(Paths.get("src/main/java/ch/ethz/inf/vs/poker"))) {
            // Path.endsWith compares whole name elements, so only a file named exactly R.java is
            // excluded.
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java")
                    && !f.endsWith("R.java"))::iterator) {
                Matcher m = reference.matcher(new String(Files.readAllBytes(file), "UTF-8"));
                while (m.find()) {
                    // For example, R.string.app_name becomes "string/app_name"; the set drops
                    // repeats.
                    named.add(m.group(1) + "/" + m.group(2));
                }
            }
        }
        // Added explicitly, so it is checked even if no source line matches the pattern for it.
        named.add("layout/player_element");
        // Stops the test from passing with nothing checked if the walk finds no references, for
        // example when run from another working directory.
        assertTrue(named.size() > 90);

        // A RoboActivity is the context the views of these layouts are injected from.
        ChooserActivity context = Robolectric.buildActivity(ChooserActivity.class).create().get();
        Resources res = context.getResources();
        for (String name : named) {
            String[] parts = name.split("/");
            // "R$layout" is the binary name of the nested class; getField throws if R has no such
            // field.
            Field field = Class.forName("ch.ethz.inf.vs.poker.R$" + parts[0]).getField(parts[1]);
            int id = field.getInt(null);
            assertEquals(name, "ch.ethz.inf.vs.poker:" + name, res.getResourceName(id));
            if (parts[0].equals("layout")) {
                assertNotNull(name, LayoutInflater.from(context).inflate(id, null));
            } else if (parts[0].equals("drawable")) {
                // The cast fails if the drawable is not a bitmap.
                assertTrue(name, ((BitmapDrawable) res.getDrawable(id)).getBitmap().getWidth() > 0);
            } else if (parts[0].equals("raw")) {
                try (InputStream in = res.openRawResource(id)) {
                    // read returns -1 for an empty file.
                    assertTrue(name, in.read() >= 0);
                }
            } else if (parts[0].equals("string")) {
                assertTrue(name, res.getString(id).length() > 0);
            }
        }
    }
}
