/*
 * Checks the sketch's rules on an unstarted sketch instance: weighted palette picks, reading
 * palette widths, the periods and quarter steps of the pendulums, and the clamp helpers.
 */
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import processing.core.PVector;

/**
 * The rules the sketch's jobs rest on: palette picks and loading, the pendulums and the clamps.
 */
public class RulesTest {

  s041_of_silk_and_light sketch = new s041_of_silk_and_light();

  @Test
  public void randomColorPicksByWidth() {
    s041_of_silk_and_light.Palette palette = sketch.new Palette();
    // An empty palette answers 0x00000000 rather than failing.
    assertEquals(0x00000000, palette.randomColor());

    // The two zero widths around a width of 1 mean all 200 picks must land on the green entry.
    palette.addColor(0xFFFF0000, 0f);
    palette.addColor(0xFF00FF00, 1f);
    palette.addColor(0xFF0000FF, 0f);
    for (int i = 0; i < 200; i++) {
      assertEquals(0xFF00FF00, palette.randomColor());
    }
  }

  @Test
  public void loadPalettesReadsTheWidthsWhenAsked() {
    // The started sketch sets its path before setup(); this one is not started.
    sketch.sketchPath();
    // With ignoreWidth false, the loaded widths are expected to match the listed fractions rather
    // than being replaced.
    sketch.ignoreWidth = false;
    sketch.loadPalettes();
    s041_of_silk_and_light.Palette ember = sketch.palettes.get(0);
    assertEquals(Arrays.asList(0xFFF26B38, 0xFFF9A65A, 0xFFFCEBB6), ember.colors);
    assertEquals(Arrays.asList(0.5f, 0.3f, 0.2f), ember.widths);
  }

  @Test
  public void pendulumsReturnToZeroAfterTheLeastCommonMultiple() {
    s041_of_silk_and_light.Pendulum[] pendulums = { sketch.new PendulumRotate(4),
        sketch.new PendulumRotate(6), sketch.new PendulumRotate(10) };
    int count = 0;
    boolean allZero;
    do {
      // count is the number of steps taken until every pendulum reports zero at the same time.
      count++;
      allZero = true;
      for (s041_of_silk_and_light.Pendulum pendulum : pendulums) {
        pendulum.step(new PVector());
        allZero &= pendulum.isZero();
      }
    } while (!allZero);
    // Periods 4, 6 and 10 first coincide at 60 steps, their least common multiple.
    assertEquals(60, count);
  }

  @Test
  public void eachPendulumGivesItsResultAtAQuarterAndThreeQuarters() {
    PVector start = new PVector(10, 0);
    assertPosition(10, 0, sketch.new PendulumDirectional(4, new PVector(10, 0)).step(new PVector()));
    // A period-4 rotate pendulum turns (10,0) a quarter circle on its first step, giving (0,10).
    assertPosition(0, 10, sketch.new PendulumRotate(4).step(start));

    // The first step keeps (10,0), and the third step flips it to (-10,0).
    s041_of_silk_and_light.PendulumScale scale = sketch.new PendulumScale(4, 0f, 1f);
    assertPosition(10, 0, scale.step(start));
    scale.step(start);
    assertPosition(-10, 0, scale.step(start));
  }

  static void assertPosition(float x, float y, PVector position) {
    assertEquals(x, position.x, 0.001f);
    assertEquals(y, position.y, 0.001f);
  }

  @Test
  public void clampsKeepValuesInRange() {
    assertEquals(10, sketch.clamp(15, 0, 10));
    assertEquals(0, sketch.clamp(-5, 0, 10));
    // Inputs outside 0..1 are pinned to the ends of 0..100, while 0.5 maps linearly to 50.
    assertEquals(100f, sketch.mapClamp(2f, 0f, 1f, 0f, 100f), 0f);
    assertEquals(0f, sketch.mapClamp(-1f, 0f, 1f, 0f, 100f), 0f);
    assertEquals(50f, sketch.mapClamp(0.5f, 0f, 1f, 0f, 100f), 0.001f);
  }
}
