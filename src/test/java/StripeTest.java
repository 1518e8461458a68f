/*
 * Checks on a bare 400-wide PApplet that one move sets x to the stripe's speed, and that moving
 * from 421 lands at -20.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import processing.core.PApplet;

public class StripeTest {
  @Test
  public void movesRightAndWrapsPastTheRightEdge() {
    PApplet sketch = new PApplet();
    sketch.width = 400;
    Stripe stripe = new Stripe(sketch);
    stripe.move();
    assertEquals(stripe.speed, stripe.x, 0);
    stripe.x = 421;
    stripe.move();
    assertEquals(-20, stripe.x, 0);
  }
}
