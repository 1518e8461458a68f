import processing.core.PApplet;

public class Stripe {
  float x;
  float speed;
  float w;
  
  boolean mouse;

  PApplet parent;

  Stripe(PApplet p) {
    parent = p;
    x = 0;
    speed = parent.random(1.0f);
    w = parent.random(10,30.0f); 

    mouse = false;
  }

  void display() {
    parent.fill(255,100.0f);
    parent.noStroke();
    parent.rect(x,0,w,parent.height);
  }

  void move() {
    x += speed;
    // If we reach the end stripe goes back to beginning
    if (x > parent.width + 20) {
      // Wraps to -20, so the stripe re-enters from just past the left edge.
      x = -20;
    }
  }
}
