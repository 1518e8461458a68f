/*
 * Builds ten Stripe objects once in setup, then each frame clears to grey and moves and draws
 * every stripe in array order.
 */
import processing.core.PApplet;

public class StripeSketch extends PApplet {
  Stripe[] stripes = new Stripe[10];

  public void setup() {
    size(400, 200);
    for (int i = 0; i < stripes.length; i++) {
      stripes[i] = new Stripe(this);
    }
  }

  public void draw() {
    background(100);
    for (Stripe s : stripes) {
      s.move();
      s.display();
    }
  }

  public static void main(String[] args) {
    PApplet.main(new String[] { "StripeSketch" });
  }
}
