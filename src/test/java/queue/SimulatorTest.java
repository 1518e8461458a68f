/*
 * Tests a running queue.Simulator end to end: one setup starts the sketch and finds its Parameters
 * window, then tests press its Swing controls and read its state directly or by reflection, all
 * sharing that sketch.
 */
package queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;

public class SimulatorTest {
	private static Simulator	sim;
	private static JFrame		parameters;

	@BeforeClass
	public static void startSketch() throws Exception {
		sim = new Simulator();
		PApplet.runSketch(new String[] { "queue.Simulator" }, sim);
		// Polls up to 100 times, 100 ms apart; if no visible Parameters frame appears, parameters
		// stays null and tests using it fail.
		for (int i = 0; i < 100 && parameters == null; i++) {
			Thread.sleep(100);
			for (Frame f : Frame.getFrames())
				if (f.isVisible() && "Parameters".equals(f.getTitle()))
					parameters = (JFrame) f;
		}
	}

	private static Object field(String name) throws Exception {
		Field f = Simulator.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(sim);
	}

	/** The component at index of the row labelled label: 0 is −, 2 the field, 3 is +. */
	private static Component row(String label, int index) {
		// The cast assumes every JPanel in the content pane is a row with a JLabel at index 1.
		for (Component c : parameters.getContentPane().getComponents())
			if (c instanceof JPanel && ((JLabel) ((JPanel) c).getComponent(1)).getText().equals(label))
				return ((JPanel) c).getComponent(index);
		throw new AssertionError(label);
	}

	private static void enter(String label, String text) throws Exception {
		JTextField f = (JTextField) row(label, 2);
		// Runs on the event thread and waits, so the field's action listener has run before the
		// caller asserts.
		SwingUtilities.invokeAndWait(() -> {
			f.setText(text);
			f.postActionEvent();
		});
	}

	private static void clickStart() throws Exception {
		for (Component c : parameters.getContentPane().getComponents())
			if (c instanceof JButton && ((JButton) c).getText().equals("開始"))
				SwingUtilities.invokeAndWait(() -> ((JButton) c).doClick());
	}

	@Test
	public void jobsAreQueuedAndWorkedInArrivalOrderWithoutLoss() throws Exception {
		sim.setTimeAccel(20);
		sim.setLambda(1 / 1.0); // more arrivals than the processor can work, so the queue grows
		sim.noLoop();
		Thread.sleep(200);
		clickStart();
		sim.loop();
		Thread.sleep(3000);
		sim.noLoop();
		// The pause lets a frame already in progress finish, so the counts read below stay still.
		Thread.sleep(200);
		try {
			int running = sim.running == null ? 0 : 1;
			assertTrue(sim.finishedJobs > 0);
			// Every created job must be finished, waiting or running, so none is lost.
			assertEquals(sim.numCreatedJobs, sim.finishedJobs + sim.queue.size() + running);
			// The running job, when present, sets the first bound, so it must be no newer than any
			// waiting job.
			float previous = running == 1 ? sim.running.createdTime : -1;
			for (Job j : sim.queue) {
				assertTrue(j.createdTime >= previous);
				previous = j.createdTime;
			}
		} finally {
			sim.loop();
		}
	}

	@Test
	public void jobStartsWhenProcessorAndJobAreReadyAndReportsTimeInSystem() {
		Job idle = new Job(sim, 1000, 2);
		// Created at 1000 with the processor free at 500, the job starts at 1000 and ends at 3000;
		// a length of 2 counts as 2000.
		assertEquals(3000, idle.getScheduled(500), 0);
		// Time in system is end minus creation, 3000 minus 1000.
		assertEquals(2000, idle.finished(), 0);
		Job busy = new Job(sim, 1000, 2);
		// With the processor busy until 4000 the job waits, runs 4000 to 6000, and spends 5000 in
		// the system.
		assertEquals(6000, busy.getScheduled(4000), 0);
		assertEquals(5000, busy.finished(), 0);
	}

	@Test
	public void parametersWindowSetsRatesAccelerationAndRestarts() throws Exception {
		SwingUtilities.invokeAndWait(() -> ((JButton) row("平均間隔=", 3)).doClick());
		assertEquals("3.100", ((JTextField) row("平均間隔=", 2)).getText());
		// lambda holds the reciprocal of the mean interval, compared with a float quotient within
		// 1e-6.
		assertEquals(1 / 3.1f, (Double) field("lambda"), 1e-6);

		enter("平均間隔=", "0"); // a mean of zero or less is not taken: the draw loop would never catch up
		assertEquals(1 / 3.1f, (Double) field("lambda"), 1e-6);
		enter("平均長=", "-2");
		assertEquals(1 / 2.0, (Double) field("mu"), 1e-6);

		enter("加速度=", "50");
		assertEquals(50f, (Float) field("timeAccel"), 0);

		clickStart();
		Thread.sleep(500);
		int before = sim.virtualTime();
		clickStart();
		// A second start restarts the run, so virtual time drops below its earlier reading.
		assertTrue(sim.virtualTime() < before);
	}

	@Test
	public void clickOnSketchSpeedsTimeByTenPercent() throws Exception {
		float before = (Float) field("timeAccel");
		sim.dispatchEvent(new MouseEvent(sim, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1));
		// The pause gives the sketch time to handle the click before timeAccel is read.
		Thread.sleep(300);
		assertEquals(before * 1.1f, (Float) field("timeAccel"), 1e-6);
	}
}
