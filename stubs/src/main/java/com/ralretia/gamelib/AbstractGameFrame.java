/*
 * Stand-in for the framework's gamelib AbstractGameFrame: the program's window. It repaints the current view
 * about sixty times a second, gives it the window's mouse and key events as gamelib events, and tells its
 * listener (the application) when it is ready, each frame, and when the user closes it.
 */
package com.ralretia.gamelib;

import com.ralretia.gamelib.awt.AWTGraphicContext;
import com.ralretia.gamelib.event.KeyEvent;
import com.ralretia.gamelib.event.MouseEvent;
import com.ralretia.gamelib.event.MouseWheelEvent;
import com.ralretia.views.AbstractView;
import com.ralretia.views.View;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.KeyAdapter;
import java.awt.event.MouseAdapter;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGameFrame {
	private static final Logger log = LoggerFactory.getLogger(AbstractGameFrame.class);
	private static final int FRAME_MS = 16;

	/** what the frame tells the application */
	public interface Listener {
		/** the window is ready: images can be converted */
		void initialise();

		/** a frame was drawn */
		void frameRendering();

		/** the user closed the window */
		void windowClosed();
	}

	private static volatile AbstractGameFrame fCurrent;

	private final Listener fListener;
	private JFrame fFrame;
	private Canvas fCanvas;
	private Timer fTimer;
	private volatile View fView;
	private boolean fFullscreen;
	private Cursor fCursor = Cursor.getDefaultCursor();

	private final class Canvas extends JComponent {
		private static final long serialVersionUID = 1L;

		@Override
		protected void paintComponent(Graphics g) {
			View v = fView;
			Graphics2D g2 = (Graphics2D)g.create();
			try {
				if (v != null) {
					if (v instanceof AbstractView) {
						((AbstractView)v).setViewSize(getWidth(), getHeight());
					}
					v.paint(new AWTGraphicContext(g2));
				} else {
					g2.setColor(java.awt.Color.black);
					g2.fillRect(0, 0, getWidth(), getHeight());
				}
			} catch (RuntimeException e) {
				log.error("painting failed", e);
			} finally {
				g2.dispose();
			}
			fListener.frameRendering();
		}
	}

	protected AbstractGameFrame(Listener listener) {
		fListener = listener;
	}

	/** the open window, or null */
	public static AbstractGameFrame getCurrent() {
		return fCurrent;
	}

	/** the width of the largest background loaded: a texture hint of the OpenGL renderer, none here */
	public static void setMaxLoadedBackground(int width) {
	}

	private static void onEDT(Runnable r) {
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	/**
	 * Opens the window: full screen (undecorated, the screen's size) or a window of the preferred size, then
	 * tells the listener it is ready.
	 */
	public void open(final String title, final boolean fullScreen, final Dimension preferredSize, final Dimension minimumSize) {
		if (GraphicsEnvironment.isHeadless()) {
			throw new IllegalStateException("no display: the application needs a screen (or Xvfb)");
		}
		onEDT(() -> {
			fFullscreen = fullScreen;
			fFrame = new JFrame(title);
			fFrame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
			fCanvas = new Canvas();
			fCanvas.setFocusable(true);
			fCanvas.setFocusTraversalKeysEnabled(false);
			fCanvas.setPreferredSize(new java.awt.Dimension(preferredSize.width, preferredSize.height));
			fFrame.setContentPane(fCanvas);
			fFrame.setMinimumSize(new java.awt.Dimension(minimumSize.width, minimumSize.height));
			if (fullScreen) {
				fFrame.setUndecorated(true);
				java.awt.Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
				fFrame.setBounds(0, 0, screen.width, screen.height);
			} else {
				fFrame.pack();
				fFrame.setLocationRelativeTo(null);
			}
			installListeners();
			fFrame.setVisible(true);
			fCanvas.requestFocusInWindow();
			fTimer = new Timer(FRAME_MS, e -> fCanvas.repaint());
			fTimer.start();
		});
		fCurrent = this;
		fListener.initialise();
	}

	private void installListeners() {
		fFrame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				new Thread(fListener::windowClosed, "window-closed").start();
			}
		});
		MouseAdapter mouse = new MouseAdapter() {
			@Override
			public void mousePressed(java.awt.event.MouseEvent e) {
				fCanvas.requestFocusInWindow();
				View v = fView;
				if (v != null) {
					v.mousePressed(convert(e));
				}
			}

			@Override
			public void mouseReleased(java.awt.event.MouseEvent e) {
				View v = fView;
				if (v != null) {
					v.mouseReleased(convert(e));
				}
			}

			@Override
			public void mouseClicked(java.awt.event.MouseEvent e) {
				View v = fView;
				if (v != null) {
					v.mouseClicked(convert(e));
				}
			}

			@Override
			public void mouseDragged(java.awt.event.MouseEvent e) {
				View v = fView;
				if (v != null) {
					v.mouseDragged(convert(e));
				}
			}

			@Override
			public void mouseMoved(java.awt.event.MouseEvent e) {
				View v = fView;
				if (v != null) {
					v.mouseMoved(convert(e));
				}
			}

			@Override
			public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
				View v = fView;
				if (v != null) {
					v.mouseWheelMoved(new MouseWheelEvent(v, e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getWheelRotation(), false));
				}
			}
		};
		fCanvas.addMouseListener(mouse);
		fCanvas.addMouseMotionListener(mouse);
		fCanvas.addMouseWheelListener(mouse);
		fCanvas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent e) {
				View v = fView;
				if (v != null) {
					v.keyPressed(convert(e));
				}
			}

			@Override
			public void keyReleased(java.awt.event.KeyEvent e) {
				View v = fView;
				if (v != null) {
					v.keyReleased(convert(e));
				}
			}

			@Override
			public void keyTyped(java.awt.event.KeyEvent e) {
				View v = fView;
				if (v != null) {
					v.keyTyped(convert(e));
				}
			}
		});
	}

	private MouseEvent convert(java.awt.event.MouseEvent e) {
		return new MouseEvent(fView, e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(), e.getClickCount(), e.getButton(), false);
	}

	private KeyEvent convert(java.awt.event.KeyEvent e) {
		return new KeyEvent(fView, e.getWhen(), e.getModifiersEx(), e.getKeyCode(), e.getKeyChar());
	}

	/** shows a view */
	public void setView(View view) {
		fView = view;
		repaint();
	}

	public View getView() {
		return fView;
	}

	public void repaint() {
		Canvas c = fCanvas;
		if (c != null) {
			c.repaint();
		}
	}

	/** whether drawing is hardware accelerated; Java2D chooses its own pipeline, so always */
	public boolean getHardwareAcceleration() {
		return true;
	}

	public int getWidth() {
		return fCanvas != null ? fCanvas.getWidth() : 0;
	}

	public int getHeight() {
		return fCanvas != null ? fCanvas.getHeight() : 0;
	}

	public boolean isFullscreen() {
		return fFullscreen;
	}

	public void minimize() {
		SwingUtilities.invokeLater(() -> fFrame.setExtendedState(JFrame.ICONIFIED));
	}

	public void setTitle(final String title) {
		SwingUtilities.invokeLater(() -> fFrame.setTitle(title));
	}

	/** a java.awt.Cursor type */
	public void setCursor(final int type) {
		fCursor = Cursor.getPredefinedCursor(type);
		SwingUtilities.invokeLater(() -> fCanvas.setCursor(fCursor));
	}

	public void setCursorVisible(final boolean visible) {
		SwingUtilities.invokeLater(() -> {
			if (visible) {
				fCanvas.setCursor(fCursor);
			} else {
				BufferedImage blank = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
				fCanvas.setCursor(Toolkit.getDefaultToolkit().createCustomCursor(blank, new java.awt.Point(0, 0), "none"));
			}
		});
	}

	/** closes the window */
	public void close() {
		onEDT(() -> {
			if (fTimer != null) {
				fTimer.stop();
			}
			if (fFrame != null) {
				fFrame.dispose();
			}
		});
		if (fCurrent == this) {
			fCurrent = null;
		}
	}
}
