package com.vallazo.pooldreams;

/**
 * The <code>MessageThread</code> class shows a caption for a short while and
 * then lets the current player go on, unless it has been cancelled.
 */
final class MessageThread extends Thread {

	private String message;

	/* milliseconds to show the message */
	private int delay;

	private boolean running;
	private boolean cancelled;

	private final GameController controller;

	/* Constructors ******************************************************* */

	/**
	 * Constructs a new message thread.
	 * 
	 * @param message
	 *            The message to show to the user during the message thread.
	 */
	MessageThread(GameController controller, String message) {
		super();
		this.controller = controller;
		this.running = false;
		this.cancelled = false;

		this.message = message;
		if (message == null) {
			this.delay = 1000;
		} else {
			this.delay = 2500;
		}
	}

	/**
	 * Cancels the thread by setting its cancelled status and waiting for all
	 * ongoing attempts to finish the execution.
	 */
	public final synchronized void cancel() {
		this.cancelled = true;
		if (this.running) {
			this.notifyAll();
			try {
				while (running) {
					this.wait();
				}
			} catch (InterruptedException ex) {
				return;
			}
		}
	}

	/**
	 * Runs this thread.
	 */
	public final void run() {
		synchronized (this) {
			if (this.cancelled) {
				return;
			} else {
				running = true;
			}
		}

		GameController.getView(this.controller).setCaption(this.message);

		long millis = System.currentTimeMillis();
		long deadline = millis + this.delay;
		synchronized (this) {
			try {
				while (((millis + 1) < deadline) && (!this.cancelled)) {
					this.wait(deadline - millis);
					millis = System.currentTimeMillis();
				}
			} catch (InterruptedException e) {
			}
			if (this.cancelled) {
				this.running = false;
				this.notifyAll();
				return;
			}
		}

		if (GameController.getCurrentPlayer(this.controller).getType() == 0) {
			if (this.message != null) {
				GameController.getView(this.controller).setCaption(null);
			}
			GameController.takeComputerShotFor(this.controller);
		} else {
			GameController.setTableStageFor(this.controller);
		}

		synchronized (this) {
			this.running = false;
			this.notifyAll();
		}
	}
}
