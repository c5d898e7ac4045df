import java.util.ArrayList;
import java.util.Iterator;

import processing.core.PApplet;
import processing.core.PVector;
import processing.data.XML;

/**
 * <i>of silk and light</i>.
 * 
 * <p>
 * This sketch reads in a palette XML file and renders a few things using
 * harmonic pendulum motion.
 * </p>
 * 
 */
public class s041_of_silk_and_light extends PApplet {

  /**
   * The name of the palette XML file to use, without the extension.
   */
  String paletteFileName = "selected2";

  /**
   * The global scale for the sketch.
   */
  float scale = 1f;

  /**
   * A default amount of steps. The drawing uses its own step counts.
   */
  int steps = 200;

  /**
   * If the draw() function should only run one pass.
   */
  boolean pause = false;

  /**
   * If the palette width data should be ignored.
   */
  boolean ignoreWidth = true;

  /**
   * The collection of palettes.
   */
  ArrayList<Palette> palettes = new ArrayList<Palette>();

  /**
   * The selected curve palette to draw with.
   */
  Palette currentPalette;

  /**
   * The list of chosen colors from the palette, randomly selected per reset.
   */
  ArrayList<Integer> chosenColors;

  /**
   * Setup.
   */
  public void setup() {
    int originalWidth = 768;
    int originalHeight = 768;
    int desiredWidth = 768;
    int desiredHeight = 768;
    scale = min((float) desiredWidth / originalWidth, (float) desiredHeight
        / originalHeight);

    // Additive blending makes the thousands of low alpha lines brighten where they overlap.
    blendMode(ADD);
    loadPalettes();
    reset(false);
  }

  public void mouseClicked() {
    if (mouseButton == LEFT) {
      reset(false);
    } else if (mouseButton == CENTER) {
    } else if (mouseButton == RIGHT) {
      reset(true);
    }
  }

  /**
   * Resets the background and current palette.
   * 
   * @param {boolean}
   *          If the palette should be preserved.
   */
  public void reset(boolean keepHue) {
    if (!keepHue) {
      // Casting the float from random() truncates, so the index stays in the range 0 to size minus
      // 1; an empty palette list would make get() throw.
      int paletteIndex = (int) random(palettes.size());
      currentPalette = palettes.get(paletteIndex);

      // Select a random range to draw with from the current palette.
      ArrayList<Integer> colors = currentPalette.colors;
      chosenColors = new ArrayList<Integer>();
      chosenColors.add(colors.get((int) random(0, currentPalette.colors.size())));
      chosenColors.add(colors.get((int) random(0, currentPalette.colors.size())));
      // Half the time the two picks are replaced by the whole palette list, which is shared rather
      // than copied.
      if (random(1f) > 0.5f) {
        chosenColors = colors;
      }
    }

    background(0);
    stroke(255, 5);
    pause = false;
  }

  /**
   * The draw() loop.
   */
  public void draw() {
    if (pause) {
      return;
    }
    background(0);
    drawGraph();
    // Setting pause after one pass means each reset produces a single still image.
    pause = true;
  }

  /**
   * Builds a random set of pendulums and draws their combined curve.
   */
  public void drawGraph() {
    // The scale to start from.
    int factor = 1;

    float radiusMax = 350f;
    // Integer division gives 256 at a height of 768, and both directional pendulums use this as
    // their amplitude.
    radiusMax = height/3;
    int stepsFrom = 1;
    int stepsTo = 15;

    ArrayList<Pendulum> pendulums = new ArrayList<Pendulum>();

    for (int i = 0; i < 4; i++) {
      int steps = factor * (int) random(stepsFrom, stepsTo + 1);
      if (i == 0) {
        pendulums.add(new PendulumDirectional(steps, new PVector(radiusMax, 0)));
      } else if (i == 1) {
        pendulums.add(new PendulumDirectional(steps, new PVector(0, radiusMax)));
      } else if (i == 2) {
        pendulums.add(new PendulumRotate(steps));
      } else if (i == 3) {
        float from = 0f;
        float to = 1f;
        if (random(1f) > 0.5f) {
          pendulums.add(new PendulumScale(steps, from, to));
        }
      }
    }

    // Find the amount of steps so we can draw a semi-constant amount.
    long stepCount = 0;
    // Advance every pendulum together until all return to step 0 at once; the count equals the
    // least common multiple of their step counts, e.g. 4, 6 and 10 give 60, and with steps from 1
    // to 15 it always ends.
    while (true) {
      stepCount += 1;

      // Update the pendulum's counters.
      boolean allPendulumsZero = true;
      for (Pendulum pendulum : pendulums) {
        // The modulo keeps currentStep in the range 0 to steps minus 1, so isZero only holds at
        // the end of a full cycle.
        pendulum.currentStep = (pendulum.currentStep + 1) % pendulum.steps;
        allPendulumsZero &= pendulum.isZero();
      }
      if (allPendulumsZero) {
        break;
      }

    }

    // Draw once we know the step count.
    float p = random(0, 1);
    int desiredCount = (int) lerp(10000f, 20000f, p);
    // Scale every pendulum by the same factor so the cycle grows to at least desiredCount steps,
    // e.g. 15000 desired over a 60 step cycle gives factor 250 and 15000 lines.
    factor = (int) ceil((float) desiredCount / stepCount);
    // Multiplying all step counts by one factor keeps their ratios, so the curve keeps its shape
    // and only gains more samples.
    if (factor > 1) {
      for (Pendulum pendulum : pendulums) {
        pendulum.steps *= factor;
      }
    }

    int c = currentPalette.randomColor();
    // The same p that sets the line count also sets the alpha, so denser drawings are fainter and
    // sparser ones brighter under additive blending.
    float a = lerp(random(50f, 100f), random(1f, 20f), p) / 4f;

    // Draw the individual lines.
    noFill();
    stroke(c, a);
    strokeWeight(3f);
    // Each iteration draws a spoke from the centre, and the loop stops after the step that returns
    // all pendulums to 0, so exactly one full cycle is drawn.
    buildLine: do {
      boolean allPendulumsZero = true;
      PVector position = new PVector(0, 0);
      // Order matters: the directional offsets are summed first, then the rotation and scale act
      // on that sum about the centre.
      for (Pendulum pendulum : pendulums) {
        position = pendulum.step(position);
        allPendulumsZero &= pendulum.isZero();
      }
      float x = width / 2 + position.x;
      float y = height / 2 + position.y;
      stroke(c, a);
      noFill();
      line(width / 2, height / 2, x, y);

      if (allPendulumsZero) {
        break;
      }
    } while (true);

    // Draw the aggregate line.
    strokeWeight(1f);
    stroke(c, 30f);
    beginShape();
    vertex(width / 2, height / 2);
    // The counters are back at 0 after the spoke loop, so this pass retraces the same cycle as one
    // connected outline.
    buildShape: do {
      boolean allPendulumsZero = true;
      PVector position = new PVector(0, 0);
      for (Pendulum pendulum : pendulums) {
        position = pendulum.step(position);
        allPendulumsZero &= pendulum.isZero();
      }
      float x = width / 2 + position.x;
      float y = height / 2 + position.y;

      vertex(x, y);
      if (allPendulumsZero) {
        break;
      }
    } while (true);
    endShape();
  }

  /**
   * Generates a vector of a certain distance with a semi-random direction.
   * 
   * @param {float}
   *          The maximum distance, each vector value can travel this far.
   * @return {PVector}
   */
  public PVector randomDirectionStep(float maxDistance) {
    return new PVector(random(-maxDistance, maxDistance), random(-maxDistance,
        maxDistance));
  }

  /**
   * Generates a random direction with a fixed radius.
   * 
   * @param {float}
   *          The radius of the new vector.
   * @return {PVector}
   */
  public PVector randomDirectionRadius(float radius) {
    float angle = random(0f, TWO_PI);
    return new PVector(cos(angle) * radius, sin(angle) * radius);
  }

  /**
   * A general pendulum class.
   */
  abstract class Pendulum {

    /**
     * The amount of frame steps to take.
     */
    public int steps;

    /**
     * The current step of the pendulum.
     */
    public int currentStep;

    /**
     * Creates a new pendulum.
     * 
     * @param {int}
     *          The number of steps to use.
     */
    public Pendulum(int steps) {
      this.steps = steps;
    }

    /**
     * Steps the pendulum.
     * 
     * @param {PVector}
     *          The previous result
     * @return {PVector}
     */
    public PVector step(PVector position) {
      // The counter advances before the result is read, so the first sample is step 1 and the last
      // is step 0.
      currentStep = (currentStep + 1) % steps;
      return result(position);
    }

    /**
     * Returns the result for the current pendulum state.
     * 
     * @param {PVector}
     *          The previous result
     * @return {PVector}
     */
    protected abstract PVector result(PVector position);

    /**
     * If the pendulum's position is at zero.
     * 
     * @return {boolean}
     */
    public boolean isZero() {
      if (currentStep == 0) {
        return true;
      }
      return false;
    }

    /**
     * Returns the float percent from zero to one.
     * 
     * @return {float}
     */
    public float currentPercent() {
      // currentStep is always below steps, so the result stays in the range 0 to just below 1.
      return ((float) currentStep) / steps;
    }

    /**
     * Returns the sine of the current percent over one full cycle.
     * 
     * @return {float}
     */
    public float currentPercentSin() {
      return sin(currentPercent() * PI * 2);
    }

    /**
     * Returns the sin wave percent from zero to pi.
     * 
     * @return {float}
     */
    public float currentPercentSinHalf() {
      return sin(currentPercent() * PI);
    }
  }

  /**
   * Linear motion over a vector.
   */
  class PendulumDirectional extends Pendulum {

    /**
     * The known direction of the pendulum travel.
     */
    public PVector delta;

    /**
     * Constructor.
     */
    public PendulumDirectional(int steps, PVector delta) {
      super(steps);
      this.delta = delta;
    }

    /**
     * @see Pendulum.result.
     */
    @Override
    protected PVector result(PVector position) {
      float percent = currentPercentSin();
      return PVector.add(position, new PVector(delta.x * percent, delta.y
          * percent));
    }
  }

  /**
   * Varies the rotation of a flower-like curve.
   */
  class PendulumRotate extends Pendulum {

    /**
     * Constructor.
     */
    public PendulumRotate(int steps) {
      super(steps);
    }

    /**
     * @see Pendulum.result.
     */
    @Override
    protected PVector result(PVector position) {
      float percent = currentPercent();
      float distance = position.mag();
      // Adds up to one full turn per cycle to the incoming angle, keeping its distance from the
      // centre.
      float angle = atan2(position.y, position.x) + (percent * (PI * 2));
      return new PVector(cos(angle) * distance, sin(angle) * distance);
    }
  }

  /**
   * Varies the scale of a flower-like curve.
   */
  class PendulumScale extends Pendulum {

    /**
     * The scaling to start from.
     */
    float from;

    /**
     * The scaling to finish at.
     */
    float to;

    /**
     * Constructor.
     */
    public PendulumScale(int steps, float from, float to) {
      super(steps);
      this.from = from;
      this.to = to;
    }

    /**
     * @see Pendulum.result.
     */
    @Override
    protected PVector result(PVector position) {
      float percent = currentPercentSin();
      // With from 0 and to 1 the sine takes the factor below 0 for half the cycle, which flips the
      // point through the centre.
      float distance = position.mag() * lerp(from, to, percent);
      float angle = atan2(position.y, position.x);
      return new PVector(cos(angle) * distance, sin(angle) * distance);
    }
  }

  /**
   * Loads in the palettes from the palette XML file.
   */
  public void loadPalettes() {
    XML xml = loadXML(paletteFileName + ".xml");
    XML[] children = xml.getChildren("palette");

    for (XML child : children) {
      Palette palette = new Palette();
      XML[] xcolors = child.getChild("colors").getChildren("hex");

      String[] widths = null;
      if (!ignoreWidth) {
        widths = child.getChild("colorWidths").getContent().split(",");
      }

      String title = child.getChild("title").getContent();
      palette.name = title;

      int widthIndex = 0;
      for (XML xcolor : xcolors) {
        // The FF prefix makes each six digit hex colour fully opaque.
        int c = unhex("FF" + xcolor.getContent());
        float w = 1f;
        if (widths != null) {
          // With widths read, each colour needs a matching entry, or the array index runs past the
          // end.
          w = Float.parseFloat(widths[widthIndex]);
        }
        widthIndex++;

        palette.addColor(c, w);
      }

      palettes.add(palette);
    }
  }

  /**
   * A palette of colors and color widths.
   */
  class Palette {
    ArrayList<Integer> colors = new ArrayList<Integer>();
    ArrayList<Float> widths = new ArrayList<Float>();
    float totalWidth = 0f;
    String name;

    /**
     * Adds a color to the current palette.
     */
    public void addColor(int c, float w) {
      colors.add(c);
      widths.add(w);
      totalWidth += w;
    }

    /**
     * Returns a random color while considering the total width.
     */
    public int randomColor() {
      // An empty palette returns a fully transparent black instead of failing on get().
      if (colors.size() == 0) {
        return color(0, 0, 0, 0);
      }

      // A weighted pick: subtract each width until the value falls inside one, e.g. widths 1, 2, 1
      // with value 2.5 picks the second colour.
      float value = random(totalWidth);
      int index = 0;

      // The loop stops before the last index, so float rounding can never run past the end; the
      // last colour takes any remainder.
      for (index = 0; index + 1 < colors.size(); index++) {
        float currentWidth = widths.get(index);
        if (value < currentWidth) {
          break;
        }
        value -= widths.get(index);
      }

      return colors.get(index);
    }
  }

  /**
   * Clamps an integer to the given range.
   */
  public int clamp(int value, int min, int max) {
    return max(min, min(value, max));
  }

  /**
   * Clamps the value to the input range, then maps it to the output range.
   */
  public float mapClamp(float value, float start1, float stop1, float start2,
      float stop2) {
    // The value is limited to the input range first, so the mapped result never leaves the output
    // range when start1 is below stop1.
    value = max(start1, min(value, stop1));
    return map(value, start1, stop1, start2, stop2);
  }

  /**
   * Sets the sketch size and renderer.
   */
  public void settings() {
    size(768, 768, P2D);
  }

  /**
   * Set Applet name for processing.core.PApplet.
   */
  static public void main(String[] passedArgs) {
    String[] appletArgs = new String[] { "s041_of_silk_and_light" };
    if (passedArgs != null) {
      PApplet.main(concat(appletArgs, passedArgs));
    } else {
      PApplet.main(appletArgs);
    }
  }
}
