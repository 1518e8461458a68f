/*
 * A Processing sketch that animates a single-server queue. Jobs arrive at exponentially random
 * intervals with exponentially random lengths. They wait on a snaking grid, are served one at a
 * time at a processor drawn top right, and then leave below the screen. draw advances a virtual
 * clock scaled by timeAccel, creates every job due so far, replays completions and dequeues in
 * event order, then redraws the status line and moving jobs. setup sizes the layout and caches
 * positions; nothing advances until reset is called from the parameter window.
 */
package queue;

import java.awt.Point;
import java.util.ArrayList;

import javax.swing.JFrame;

import processing.core.PApplet;
import processing.core.PFont;

public final class Simulator extends PApplet {
	// 平均処理率・平均到着率（1/秒）
	private double				mu		= 1 / 2.0;																// ２秒に一回
	private double				lambda	= 1 / 3.0;																// 三秒に一回

	private static final int	COLS	= 20;
	private static final int	STATUS_LINE_HEIGHT	= 30;
	private static final int	ROWS	= 6;
	private static final int	NUM_CACHED_SCREEN_POSITIONS	= 100;
	public final int			WAITING_COLOR	= color(0, 128, 255);
	public final int			RUNNING_COLOR	= color(255, 128, 0);

	public final int			FINISHED_COLOR	= color(64, 128, 0);

	ArrayList<Job>				queue		= new ArrayList<Job>();
	ArrayList<Job>				animating	= new ArrayList<Job>();
	Job							running		= null;
	float						endTime;
	float						nextCreation = 0;

	public int virtualTime() {
		return this.virtualTime;
	}

	float jobHeight() {
		return this.jobHeight;
	}

	float jobWidth() {
		return this.jobWidth;
	}

	private int					previousMillis	= 0;
	private int					virtualTime		= 0;
	private float timeAccel	= 1;

	public void mouseClicked() {
		// Each click speeds virtual time up by 10%.
		timeAccel *= 1.1f;
	}

	float	fps						= 0;
	int		fpsCount				= 0;
	int		previousFPScountStartedMillis	= 0;

	float	totalWaitingTime;
	int finishedJobs;
	float averageWaitingTime;
	/**
	 * メインループ。普通は１秒に６０回くらい呼ばれる。
	 */
	public void draw() {
		if (!started)
			return;
		// 計算
		int currentMillis = millis();
		int elapsedMillis = currentMillis - previousMillis;
		// The compound assignment truncates back to int; e.g. 16 ms at accel 1.5 adds 24.
		virtualTime += elapsedMillis * timeAccel;
		previousMillis = currentMillis;
		// 1秒ごとにFPSを数える
		if (currentMillis > previousFPScountStartedMillis + 1000) {
			fps = fpsCount * 1000f / (currentMillis - previousFPScountStartedMillis);
			fpsCount = 0;
			previousFPScountStartedMillis = currentMillis;
		} else {
			fpsCount++;
		}

		// Jobs are stamped with their exact due time, so several can be created in one frame at
		// high acceleration.
		while (virtualTime() > nextCreation) {
			float jobLength = randomJobLength();
			Job newJob = new Job(this, nextCreation, jobLength);
			// The job is placed before it is added, so queue.size() is its index.
			newJob.moveTo(jobPosition(queue.size()), (int) nextCreation);
			queue.add(newJob);
			animating.add(newJob);
			jobCreated(nextCreation, jobLength);
			nextCreation += randomJobInterval() * 1000f;
		}
		int lastDequeueTime = -1;
		// Uses endTime as the event clock: it finishes the running job if due, otherwise pulls the
		// next queued job, which starts at max(endTime, creation). It repeats until the processor
		// is busy past now or the queue is empty.
		while ((running != null && virtualTime() > endTime) || (running == null && !queue.isEmpty())) {
			if (running != null) {
				addWaitingTime(running.finished());
				running.moveTo(width - jobWidth(), height + jobHeight(), (int) endTime);
				running = null;
			} else {
				running = queue.remove(0);
				// Stays -1 when nothing was dequeued this frame, which skips the queue shift
				// below.
				lastDequeueTime = (int) endTime;
				// Slot 1 is the processor; waiting jobs begin at slot 3.
				running.moveTo(screenPosition(1), lastDequeueTime);
				endTime = running.getScheduled(endTime);
			}
		}
		if (lastDequeueTime > 0) {
			// Each waiting job moves to its new index, timed from the last dequeue.
			for (int i = 0; i < queue.size(); i++) {
				queue.get(i).moveTo(jobPosition(i), lastDequeueTime);
			}
		}

		// 描画
		// 背景を描く
		background(255);

		fill(0,0,0);
		text(String.format("時刻:%7.1f 待機:%5.2f 処理:%5.2f 間隔:%5.2f (%5.2fFPS)", virtualTime() / 1000.0, averageWaitingTime / 1000.0, averageJobLength, averageJobInterval,
				fps), 0, STATUS_LINE_HEIGHT);
		noStroke();
		fill(192, 192, 255);
		ellipse(processorX, processorY, processorW, processorH);

		// Removal is deferred because removing from animating during the for-each would throw
		// ConcurrentModificationException.
		ArrayList<Job> toBeRemoved = new ArrayList<Job>();
		for (Job j : animating) {
			if (j.display()) {
				toBeRemoved.add(j);
			}
		}
		animating.removeAll(toBeRemoved);
	}

	private void addWaitingTime(float waitingTime) {
		totalWaitingTime += waitingTime;
		finishedJobs++;
		averageWaitingTime = totalWaitingTime / finishedJobs;
	}

	private float randomJobLength() {
		// Inverse-transform sampling: -ln(U)/rate is exponential with mean 1/rate seconds; e.g. U
		// = e^-1 gives exactly 1/mu = 2 s.
		return (float)(-Math.log(Math.random()) / mu);
	}

	private float randomJobInterval() {
		return (float) (-Math.log(Math.random()) / lambda);
	}

	private Point jobPosition(int order) {
		// The offset of 3 keeps slots 0-2 beside the processor free.
		return screenPosition(order + 3);
	}

	private Point screenPosition(int order) {
		if (order < NUM_CACHED_SCREEN_POSITIONS)
			return screenPositionCache[order];
		else
			return screenPositionBody(order);
	}

	private Point screenPositionBody(int order) {
		int col = order % COLS;
		int row = order / COLS;
		// Rows snake: even rows run right to left, odd rows left to right. At 1000x750, order 3
		// gives x=800, y=155, and order 20 gives x=0 in the next row.
		if (row % 2 == 0) {
			return new Point((COLS - col - 1) * width / COLS, (row + 1) * height / ROWS + STATUS_LINE_HEIGHT);
		} else {
			return new Point(col * width / COLS, (row + 1) * height / ROWS + STATUS_LINE_HEIGHT);
		}
	}

	/**
	 * 初期設定。フィールドの初期値はここに記述。
	 */
	public void setup() {
		size(1000, 750);
		PFont font = createFont("MS Gothic", 30);
		textFont(font, 30);
		// Jobs fill 90% of a cell; at 1000x750, integer math gives height 108 and width 45.
		jobHeight = (height - STATUS_LINE_HEIGHT) * 9 / ROWS / 10;
		jobWidth = width * 9 / COLS / 10;
		// Must follow size(), because the cached positions depend on width and height.
		initializeScreenPositionCache();
		processorX = (float) ((width * 18.5) / COLS);
		processorY = (float) (STATUS_LINE_HEIGHT + 0.5 * (height - STATUS_LINE_HEIGHT) / ROWS);
		processorW = 3 * width / COLS;
		processorH = 1 * (height - STATUS_LINE_HEIGHT) / ROWS;
		parametersFrame = new ParameterFrame(this, lambda, mu, timeAccel);
		parametersFrame.setVisible(true);
	}

	private void initializeScreenPositionCache() {
		screenPositionCache = new Point[NUM_CACHED_SCREEN_POSITIONS];
		for (int i = 0; i < NUM_CACHED_SCREEN_POSITIONS; i++)
			screenPositionCache[i] = screenPositionBody(i);
	}

	int		numCreatedJobs					= 0;
	float	totalJobLength					= 0;
	float	previousJobCreationTime			= -1f;
	int sigmaJobInterval			= 0;

	private float averageJobLength;

	private float averageJobInterval;

	private boolean started = false;

	private int jobHeight;

	private int jobWidth;

	private float processorX;

	private float processorY;

	private int processorW;

	private float processorH;

	private Point[] screenPositionCache;

	private JFrame parametersFrame;

	private void jobCreated(float creationTime, float jobLength) {
		numCreatedJobs += 1;
		totalJobLength += jobLength;
		averageJobLength = totalJobLength / numCreatedJobs;
		// The first job has no predecessor; -1 marks that.
		if (previousJobCreationTime >= 0) {
			float interval = creationTime - previousJobCreationTime;
			sigmaJobInterval += interval;
			// Gaps are in ms, and adding them to an int truncates each one. The mean is taken over
			// numCreatedJobs-1 gaps and converted to seconds.
			averageJobInterval = (float) (sigmaJobInterval * 1.0 / (numCreatedJobs - 1) / 1000);
		}
		previousJobCreationTime = creationTime;
	}

	public void reset() {
		queue = new ArrayList<Job>();
		animating = new ArrayList<Job>();

		// Resyncing previousMillis keeps the first frame from adding all the time since launch.
		previousMillis = millis();
		nextCreation = 0;

		virtualTime = 0;

		running = null;
		numCreatedJobs = 0;
		totalJobLength = 0;
		previousJobCreationTime = -1f;
		sigmaJobInterval = 0;
		totalWaitingTime = 0;
		finishedJobs = 0;
		averageWaitingTime = 0;
		endTime = 0;
		started = true;

	}

	public void setMu(double mu) {
		System.out.println("mu is changed to " + mu);
		this.mu = mu;
	}

	public void setLambda(double lambda) {
		System.out.println("lambda is changed to " + lambda);
		this.lambda = lambda;
	}

	public void setTimeAccel(float timeAccel) {
		this.timeAccel = timeAccel;
	}

	public static void main(String[] args) {
		// Launches the sketch by its class name.
		PApplet.main(new String[] { "queue.Simulator" });
	}
}
