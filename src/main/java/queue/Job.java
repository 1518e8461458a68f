/*
 * A single job that records when it was created, started and finished, and draws itself as a bar
 * that glides between screen positions on the simulator's virtual clock. The simulator calls
 * getScheduled when the job leaves the queue and finished when its time is up. display runs every
 * frame; it moves the bar in a straight line toward the current goal and, once the goal time
 * passes, starts the next queued movement. moveTo starts a movement at once when idle, or queues
 * it behind the one in progress.
 */
package queue;

import java.awt.Point;
import java.util.ArrayList;

public class Job {
	private static final int	WAITING			= 0;
	private static final int	RUNNING			= 1;
	private static final int	FINISHED		= 2;
	private static final float	MAX_TIME		= 1000 * 6.0f;
	float						amount;															// ミリ秒
	float						createdTime;
	float						scheduledTime;
	float						finishTime;
	float						x;
	float						y;
	float						startX;
	float						startY;
	float						goalX;
	float						goalY;
	private float				relativeHeight;

	int							state			= WAITING;
	Simulator					parent;
	private int					moveStartTime;
	private int					moveGoalTime;
	boolean						moving			= false;

	Job(Simulator p, float createdTime, float amountSecs) {
		parent = p;
		x = 0;
		y = parent.height;
		this.amount = amountSecs * 1000;
		this.createdTime = createdTime;
		// The bar height scales with the job's length relative to MAX_TIME, clamped to 10%..100%
		// of jobHeight; e.g. a 3000 ms job gets 0.5 * jobHeight, and a 200 ms job is raised to
		// 0.1.
		this.relativeHeight = (float) (parent.jobHeight() * Math.max(0.1, Math.min(1.0, this.amount / MAX_TIME)));
	}

	float getScheduled(float scheduledTime) {
		this.state = RUNNING;
		// スケジュールされた間はジョブは生成されていないはず。
		this.scheduledTime = Math.max(scheduledTime, createdTime);
		// The finish time is returned so the simulator can use it as the processor's next end
		// time.
		finishTime = this.scheduledTime + amount;
		return finishTime;
	}

	float finished() {
		state = FINISHED;
		// The result is the turnaround in ms, from creation to finish, so it covers both waiting
		// and processing.
		return finishTime - createdTime;
	}

	/**
	 * 自分の状態を描画し、アニメーションする。
	 * 
	 * @return 最後まで完了したらtrue、アニメーション中はfalse
	 */
	boolean display() {
		if (state == WAITING) {
			parent.fill(parent.WAITING_COLOR);
		} else if (state == RUNNING) {
			parent.fill(parent.RUNNING_COLOR);
		} else if (state == FINISHED) {
			parent.fill(parent.FINISHED_COLOR);
		}
		// Once the goal time has passed, the bar snaps to the goal, so overshoot from a long frame
		// is never drawn.
		if (moving && moveGoalTime < parent.virtualTime()) {
			moving = false;
			x = goalX;
			y = goalY;
			if (!movements.isEmpty())
				setMovement(movements.remove(0));
		} else if (moving) {
			// This is linear interpolation; e.g. moving from x=0 at 1000 ms to x=100 at 2000 ms
			// gives x=50 at 1500 ms.
			x = (parent.virtualTime() - moveStartTime) * (goalX - startX) / (moveGoalTime - moveStartTime) + startX;
			y = (parent.virtualTime() - moveStartTime) * (goalY - startY) / (moveGoalTime - moveStartTime) + startY;
		}
		parent.noStroke();
		if (state == RUNNING) {
			parent.fill(parent.RUNNING_COLOR);
			// remaining is the unprocessed share of the bar, drawn at the bottom; e.g. 500 ms into
			// a 2000 ms job it is 0.75 * relativeHeight.
			float remaining = relativeHeight * (this.amount - (parent.virtualTime() - scheduledTime)) / this.amount;
			parent.rect(x, y - remaining, parent.jobWidth(), remaining);
			parent.fill(parent.FINISHED_COLOR);
			parent.rect(x, y - relativeHeight, parent.jobWidth(), relativeHeight - remaining);
		} else {
			parent.rect(x, y - relativeHeight, parent.jobWidth(), relativeHeight);
		}
		// True only when the job is finished and at rest, which lets the simulator drop it from
		// its animating list.
		if (state == FINISHED && !moving)
			return true;
		return false;
	}

	static class Movement {
		int	goalX, goalY;
		int	goalTime;

		Movement(int x, int y, int time) {
			goalX = x;
			goalY = y;
			goalTime = time;
		}
	}

	void setMovement(Movement m) {
		startX = x;
		startY = y;
		goalX = m.goalX;
		goalY = m.goalY;
		moveStartTime = parent.virtualTime();
		moveGoalTime = m.goalTime;
		moving = true;
	}

	ArrayList<Movement>	movements	= new ArrayList<Movement>();

	void moveTo(float x, float y, int startVirtualTime) {
		// The goal time is 1000 ms after the given virtual time, but the move begins whenever
		// setMovement runs, so a late move is shorter.
		Movement m = new Movement((int) x, (int) y, startVirtualTime + 1000);
		if (moving)
			movements.add(m);
		else
			setMovement(m);
	}

	public void moveTo(Point newPos, int startVirtualTime) {
		moveTo(newPos.x, newPos.y, startVirtualTime);
	}
}
