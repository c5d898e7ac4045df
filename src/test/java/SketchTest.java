import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PConstants;
import processing.event.MouseEvent;

/**
 * The sketch's jobs in its own window, started as its main() starts it: the first image, a left
 * click and a right click.
 */
public class SketchTest {

  /**
   * One shared window, since every test runs against the one started sketch.
   */
  static s041_of_silk_and_light sketch = new s041_of_silk_and_light();

  static Watcher watcher = new Watcher();

  /**
   * Counts the images drawn and their lit pixels, on the sketch's thread after each draw().
   */
  public static class Watcher {
    volatile int images;
    volatile int litPixels;
    /**
     * Not volatile, as only the sketch's thread touches it.
     */
    boolean wasPaused;

    public void draw() {
      // An image counts once, when pause turns on, not on every paused frame.
      if (sketch.pause && !wasPaused) {
        sketch.loadPixels();
        int lit = 0;
        for (int pixel : sketch.pixels) {
          // Alpha is masked off, so a pixel is lit only if its color is not black.
          if ((pixel & 0xFFFFFF) != 0) {
            lit++;
          }
        }
        litPixels = lit;
        images++;
      }
      wasPaused = sketch.pause;
    }
  }

  @BeforeClass
  public static void start() {
    // Registered before the start, so the first image is not missed.
    sketch.registerMethod("draw", watcher);
    PApplet.runSketch(new String[] { "s041_of_silk_and_light" }, sketch);
  }

  static void waitForImages(int images) throws InterruptedException {
    // After 60 s the wait gives up and the count check fails instead of hanging.
    long end = System.currentTimeMillis() + 60000;
    while (watcher.images < images && System.currentTimeMillis() < end) {
      Thread.sleep(20);
    }
  }

  /**
   * Waits for the start image, and answers how many images have been drawn.
   */
  static int awaitStart() throws InterruptedException {
    waitForImages(1);
    // Earlier tests may already have drawn images, so the count can be above 1.
    return watcher.images;
  }

  /**
   * Waits until the given number of images is drawn, and checks the last one.
   */
  static void awaitImage(int images) throws InterruptedException {
    waitForImages(images);
    // Exact, so one click drawing twice also fails.
    assertEquals(images, watcher.images);
    assertTrue(sketch.pause);
    assertTrue(watcher.litPixels > 1000);
  }

  static void click(int button) {
    // (384, 384) is the middle of the 768-wide window.
    sketch.postEvent(new MouseEvent(null, System.currentTimeMillis(), MouseEvent.CLICK, 0, 384,
        384, button, 1));
  }

  @Test
  public void startDrawsAnImageFromTheShippedPalettes() throws InterruptedException {
    awaitImage(awaitStart());
    assertEquals(5, sketch.palettes.size());
    assertEquals("Ember", sketch.palettes.get(0).name);
    assertEquals(768, sketch.width);
  }

  @Test
  public void leftClickPicksAPaletteAndDrawsAgain() throws InterruptedException {
    int images = awaitStart();
    // Cleared so a non-null value afterwards proves the click chose colors.
    sketch.chosenColors = null;
    click(PConstants.LEFT);
    awaitImage(images + 1);
    assertNotNull(sketch.chosenColors);
    assertTrue(sketch.palettes.contains(sketch.currentPalette));
  }

  @Test
  public void rightClickKeepsThePaletteAndDrawsAgain() throws InterruptedException {
    int images = awaitStart();
    s041_of_silk_and_light.Palette palette = sketch.currentPalette;
    ArrayList<Integer> colors = sketch.chosenColors;
    click(PConstants.RIGHT);
    awaitImage(images + 1);
    // Same objects, not merely equal ones.
    assertSame(palette, sketch.currentPalette);
    assertSame(colors, sketch.chosenColors);
  }
}
