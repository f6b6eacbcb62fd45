package com.vallazo.pooldreams.view.game;

import com.vallazo.pooldreams.model.Ball;
import com.vallazo.pooldreams.model.PoolTable;
import com.vallazo.pooldreams.model.Vector3;
import com.vallazo.pooldreams.rms.PrefsStore;
import com.vallazo.ui.KeyListener;
import com.vallazo.ui.Widget;
import com.vallazo.ui.widgets.TextSink;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Loader;
import javax.microedition.m3g.Material;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

/**
 * The 3-D view of the table: renders the balls of the model, aims the cue and
 * plays the shots and the camera moves on a thread of their own.
 */
public final class BoardView extends Widget implements KeyListener {

	/** user ID of the cloth in the table model */
	private static final int CLOTH_ID = 10;

	/** user ID of ball 0 in the table model; ball n has FIRST_BALL_ID + n */
	private static final int FIRST_BALL_ID = 100;

	/** height of a resting ball's centre, below the rail top */
	private static final float BALL_HEIGHT = 0.6f;

	/** seconds of play a frame of a shot stands for */
	private static final float FRAME_TIME = 0.04f;

	/** milliseconds a frame is shown */
	private static final long FRAME_DELAY = 25L;

	/** frames of a camera move */
	private static final int CAMERA_FRAMES = 12;

	/** radians a key press turns or raises the cue */
	private static final float AIM_STEP = 2.0f * (float) Math.PI / 180.0f;

	private final PoolTable table;

	private final GameMenu menu;

	/** viewpoint listeners, told in the order they were given */
	private final Vector viewpointListeners = new Vector();

	private final Node[] ballNodes = new Node[16];

	private ViewpointBar viewpointBar;

	private TextSink listener;

	private World world;

	private Camera camera;

	private Mesh cloth;

	private CueController cueController;

	/** the thread of the running shot or camera move, if any */
	private Thread worker;

	private volatile boolean busy = false;

	private volatile boolean animating = false;

	/** where the camera stands now */
	private float cameraYaw, cameraPitch, cameraDistance;

	public BoardView(PoolTable table) {
		this.table = table;
		this.menu = new GameMenu(this);
		setKeyListener(this);
		setFocusable(true);
	}

	public final void addViewpointListener(ViewpointListener listener) {
		viewpointListeners.addElement(listener);
	}

	public final void setViewpointBar(ViewpointBar bar) {
		viewpointBar = bar;
	}

	public final synchronized void setListener(TextSink listener) {
		this.listener = listener;
	}

	/**
	 * Builds the scene: the table and its balls, the cue and the opening camera.
	 */
	public final void initialize() throws IOException {
		Object3D[] objects = Loader.load("/models/table.m3g");
		for (int i = 0; i < objects.length; i++) {
			if (objects[i] instanceof World) {
				world = (World) objects[i];
			}
		}
		cloth = (Mesh) world.find(CLOTH_ID);
		for (int i = 0; i < ballNodes.length; i++) {
			ballNodes[i] = (Node) world.find(FIRST_BALL_ID + i);
		}

		camera = new Camera();
		camera.setPerspective(45.0f, (float) getWidth() / Math.max(1, getHeight()), 0.1f, 20.0f);
		world.addChild(camera);
		world.setActiveCamera(camera);

		placeBalls();
		cueController = new CueController(ballNodes[0]);
		world.addChild(cueController.getCueNode());

		CameraPreset opening = CameraPreset.presetOne;
		placeCamera(opening.getYaw(), opening.getPitch(), opening.getDistance());

		int color = PrefsStore.getInstance().getUserPrefs().getInt("tablecolor");
		setTableColor(TableColor.fromIndex(color));
	}

	public final GameMenu getMenu() {
		return menu;
	}

	public final CueController getCueController() {
		return cueController;
	}

	public final boolean isAnimating() {
		return animating;
	}

	public final boolean isBusy() {
		return busy;
	}

	public final void setTableColor(TableColor color) {
		Material material = cloth.getAppearance(0).getMaterial();
		material.setColor(Material.DIFFUSE, color.getPrimary());
		material.setColor(Material.AMBIENT, color.getSecondary());
		repaint();
	}

	/**
	 * Moves the camera to the preset over a short animation.
	 */
	public final void setCamera(final CameraPreset preset) {
		animating = true;
		notifyViewpoint(false, false);
		startWorker(new Runnable() {
			public final void run() {
				moveCamera(preset);
			}
		});
	}

	/**
	 * Stops aiming: the shot TableScreen is about to hand over is on its way.
	 */
	public final void prepareShot() {
		busy = true;
	}

	/**
	 * Strikes the cue ball and plays the shot on a thread of its own.
	 */
	public final boolean takeShot(final Vector3 cue, final Vector3 spin) {
		notifyViewpoint(false, false);
		startWorker(new Runnable() {
			public final void run() {
				playShot(cue, spin);
			}
		});
		return true;
	}

	/**
	 * Brings the ball nodes in line with the model, and aims the cue again.
	 */
	public final void updateBalls() {
		placeBalls();
		cueController.aimAtBall();
		repaint();
	}

	/**
	 * Stops what runs and aims the cue at the cue ball.
	 */
	public final void resetAim() {
		stop();
		cueController.aimAtBall();
		repaint();
	}

	/**
	 * Stops what runs and racks the balls for a new match.
	 */
	public final void resetBoard() {
		stop();
		table.reset();
		updateBalls();
	}

	/**
	 * Stops the running shot or camera move, and waits for its thread to end.
	 */
	final void stop() {
		Thread running;
		synchronized (this) {
			running = worker;
			worker = null;
		}
		if (running != null && running != Thread.currentThread()) {
			running.interrupt();
			try {
				running.join();
			} catch (InterruptedException e) {
				// Ignore
			}
		}
		busy = false;
		animating = false;
	}

	private final synchronized void startWorker(Runnable task) {
		worker = new Thread(task);
		worker.start();
	}

	/** Whether the calling thread is still the one to run. */
	private final synchronized boolean isWorker() {
		return worker == Thread.currentThread();
	}

	private final synchronized void endWorker() {
		if (worker == Thread.currentThread()) {
			worker = null;
		}
	}

	private final void playShot(Vector3 cue, Vector3 spin) {
		table.strikeCueBall(cue, spin);
		table.precompute(FRAME_TIME);
		while (table.isMoving()) {
			if (!pause()) {
				return;
			}
			table.advance(FRAME_TIME);
			placeBalls();
			repaint();
		}
		endWorker();
		busy = false;
		cueController.aimAtBall();
		repaint();
		notifyViewpoint(true, true);
	}

	private final void moveCamera(CameraPreset preset) {
		float fromYaw = cameraYaw, fromPitch = cameraPitch, fromDistance = cameraDistance;
		for (int frame = 1; frame <= CAMERA_FRAMES; frame++) {
			if (!pause()) {
				return;
			}
			float f = (float) frame / CAMERA_FRAMES;
			placeCamera(fromYaw + f * (preset.getYaw() - fromYaw), fromPitch + f
					* (preset.getPitch() - fromPitch), fromDistance + f
					* (preset.getDistance() - fromDistance));
			repaint();
		}
		endWorker();
		animating = false;
		if (viewpointBar != null) {
			viewpointBar.onText(preset.toString());
		}
		notifyViewpoint(true, false);
	}

	/** Waits a frame; false when the thread is told to stop. */
	private final boolean pause() {
		try {
			Thread.sleep(FRAME_DELAY);
		} catch (InterruptedException e) {
			return false;
		}
		return isWorker();
	}

	/** Places the camera around the table's centre, looking at it. */
	private final void placeCamera(float yaw, float pitch, float distance) {
		cameraYaw = yaw;
		cameraPitch = pitch;
		cameraDistance = distance;
		float horizontal = distance * (float) Math.cos(pitch);
		camera.setTranslation(horizontal * (float) Math.cos(yaw), BALL_HEIGHT + distance
				* (float) Math.sin(pitch), -horizontal * (float) Math.sin(yaw));
		camera.setOrientation(-pitch * 180.0f / (float) Math.PI, 1.0f, 0.0f, 0.0f);
		camera.preRotate(yaw * 180.0f / (float) Math.PI + 90.0f, 0.0f, 1.0f, 0.0f);
	}

	/** Moves the ball nodes to the model's balls, and hides the pocketed ones. */
	private final void placeBalls() {
		synchronized (table) {
			for (Enumeration e = table.getBalls().elements(); e.hasMoreElements();) {
				Ball ball = (Ball) e.nextElement();
				Vector3 p = ball.getPosition();
				Node node = ballNodes[ball.getId()];
				node.setTranslation(p.getX(), BALL_HEIGHT + p.getZ(), -p.getY());
				node.setRenderingEnable(true);
			}
			for (Enumeration e = table.getPocketedBalls().elements(); e.hasMoreElements();) {
				ballNodes[((Ball) e.nextElement()).getId()].setRenderingEnable(false);
			}
		}
	}

	private final void notifyViewpoint(boolean enable, boolean shotEnded) {
		for (Enumeration e = viewpointListeners.elements(); e.hasMoreElements();) {
			ViewpointListener l = (ViewpointListener) e.nextElement();
			if (enable) {
				l.enableViewpoint(shotEnded);
			} else {
				l.disableViewpoint(shotEnded);
			}
		}
	}

	protected final void paintContent(Graphics g) {
		Graphics3D g3d = Graphics3D.getInstance();
		try {
			g3d.bindTarget(g);
			g3d.render(world);
		} finally {
			g3d.releaseTarget();
		}
	}

	public final void keyPressed(int key, int action) {
		handleKey(key, action);
	}

	public final void keyRepeated(int key, int action) {
		handleKey(key, action);
	}

	/**
	 * FIRE (or key -23) takes the turn on, the arrows aim the cue, key 0 moves
	 * the camera to another view.
	 */
	private final void handleKey(int key, int action) {
		if (!menu.isEnabled() || busy || animating) {
			return;
		}
		if (key == -23 || action == Canvas.FIRE) {
			TextSink current;
			synchronized (this) {
				current = listener;
			}
			if (current != null) {
				current.accept(null);
			}
		} else if (key == Canvas.KEY_NUM0) {
			setCamera(CameraPreset.pickRandom());
		} else {
			switch (action) {
			case Canvas.LEFT:
				cueController.adjustYaw(AIM_STEP);
				break;
			case Canvas.RIGHT:
				cueController.adjustYaw(-AIM_STEP);
				break;
			case Canvas.UP:
				cueController.adjustPitch(AIM_STEP);
				break;
			case Canvas.DOWN:
				cueController.adjustPitch(-AIM_STEP);
				break;
			}
			repaint();
		}
	}
}
