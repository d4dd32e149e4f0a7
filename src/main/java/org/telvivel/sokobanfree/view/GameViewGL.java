/*
 * Renders the current level with OpenGL ES 1.x, and also the direction arrows when swipe input is
 * off. The renderer gets a fresh surface and loads one texture per bitmap index, then sets up a
 * pixel-sized projection, then draws each frame. Each sprite is one quad whose texture coordinates
 * pick a single frame out of a horizontal strip. The drawing order is floors, goals, walls, boxes,
 * player and arrows. getRect gives the arrow geometry both for drawing and for callers that need
 * to locate an arrow on screen.
 */
package org.telvivel.sokobanfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.AttributeSet;

import org.telvivel.sokobanfree.GameUtils;
import org.telvivel.sokobanfree.level.Box;
import org.telvivel.sokobanfree.level.Direction;
import org.telvivel.sokobanfree.level.Floor;
import org.telvivel.sokobanfree.level.GameController;
import org.telvivel.sokobanfree.level.Goal;
import org.telvivel.sokobanfree.level.Level;
import org.telvivel.sokobanfree.level.Player;
import org.telvivel.sokobanfree.level.Wall;
import org.telvivel.sokobanfree.level.WallShape;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the current level, and the arrows when the input is arrows, with OpenGL ES.
 */
public class GameViewGL extends GLSurfaceView {

	/**
	 * Renderer callbacks run on GLSurfaceView's own GL thread, so each frame reads
	 * GameController's current level from that thread.
	 */
	public GameViewGL(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRenderer(new GameRenderer());
	}

	/**
	 * @return the on-screen rectangle of the arrow for the direction: a cross at the bottom of the view
	 */
	public Rect getRect(Direction direction) {
		// The cross is sized from the shorter side. For example, a 600x1000 view gives size 100,
		// left 250 and top 800, so UP is (250,700)-(350,800), DOWN is (250,900)-(350,1000), LEFT
		// is (150,800)-(250,900) and RIGHT is (350,800)-(450,900). DOWN's bottom always equals the
		// view height, and the centre square is left empty.
		final int size = Math.min(getWidth(), getHeight()) / 6;
		final int left = (getWidth() - size) / 2;
		final int top = getHeight() - 2 * size;
		switch (direction) {
		case UP:
			return new Rect(left, top - size, left + size, top);
		case DOWN:
			return new Rect(left, top + size, left + size, top + 2 * size);
		case LEFT:
			return new Rect(left - size, top, left, top + size);
		// RIGHT falls through to default.
		default:
			return new Rect(left + size, top, left + 2 * size, top + size);
		}
	}

	/**
	 * An inner class, so that onDrawFrame can call the view's getRect.
	 */
	private class GameRenderer implements Renderer {

		/**
		 * Holds one GL texture name for each bitmap index from 0 through BITMAP_ARROWS, and draw
		 * looks up its texture by those same indexes.
		 */
		private final int[] textures = new int[GameUtils.BITMAP_ARROWS + 1];
		/**
		 * Each buffer holds 8 floats, which is four corners with two coordinates each. The same
		 * buffers are refilled for every quad.
		 */
		private final FloatBuffer vertices = newBuffer();
		private final FloatBuffer texCoords = newBuffer();

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glEnable(GL10.GL_BLEND);
			// This blend expects colours already multiplied by alpha, which is how Android bitmaps
			// hold them.
			gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
			gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
			gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
			// A new surface means a new GL context with no textures, so all the textures are
			// generated and uploaded again here.
			gl.glGenTextures(textures.length, textures, 0);
			for (int i = 0; i < textures.length; i++) {
				Bitmap bitmap = GameUtils.getBitmap(i);
				gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				// When there is no bitmap, the texture name gets its filters but no image.
				if (bitmap != null)
					GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			gl.glViewport(0, 0, width, height);
			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();
			// Bottom and top are swapped so that y grows downward from the top-left corner, as it
			// does in view pixels. This lets the RectF bounds map directly onto the screen.
			gl.glOrthof(0, width, height, 0, -1, 1);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			// With no level loaded, the frame stays cleared.
			gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
			Level level = GameController.getCurrentLevel();
			if (level == null)
				return;
			// There is no depth test, so later draws cover earlier ones, and the draw order
			// decides what shows on top.
			for (Floor floor : level.getFloors())
				draw(gl, GameUtils.BITMAP_FLOOR, 0, 1, floor.getBounds());
			for (Goal goal : level.getGoals())
				draw(gl, GameUtils.BITMAP_GOAL, 0, 1, goal.getBounds());
			for (Wall wall : level.getWalls())
				draw(gl, GameUtils.BITMAP_WALLS, wall.getShape().ordinal(), WallShape.values().length, wall.getBounds());
			for (Box box : level.getBoxes())
				draw(gl, GameUtils.BITMAP_BOXES, box.isOnTarget() ? 1 : 0, 2, box.getBounds());
			Player player = level.getPlayer();
			draw(gl, GameUtils.BITMAP_PLAYER, player.getDirection().ordinal(), Direction.values().length, player.getBounds());
			// The arrows are drawn last, on top of the level, and only while swipe input is off.
			if (!GameUtils.isSwipeInput()) {
				for (Direction direction : Direction.values())
					draw(gl, GameUtils.BITMAP_ARROWS, direction.ordinal(), Direction.values().length, new RectF(getRect(direction)));
			}
		}

		/**
		 * Draws frame number frame of a strip of frames frames into the bounds.
		 */
		private void draw(GL10 gl, int texture, int frame, int frames, RectF bounds) {
			// The corners go in the order top-left, bottom-left, top-right, bottom-right, which
			// makes the two triangles of a strip. put leaves the position at 8, so position(0)
			// rewinds the buffer for GL to read.
			vertices.put(new float[]{bounds.left, bounds.top, bounds.left, bounds.bottom,
					bounds.right, bounds.top, bounds.right, bounds.bottom}).position(0);
			// For example, frame 2 of 4 gives u from 0.5 to 0.75. v runs from 0 at the top vertex
			// to 1 at the bottom.
			final float u0 = (float)frame / frames;
			final float u1 = (float)(frame + 1) / frames;
			texCoords.put(new float[]{u0, 0, u0, 1, u1, 0, u1, 1}).position(0);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texture]);
			gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertices);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	/**
	 * A direct, native-order buffer is needed because GL reads it outside the Java heap. 8 floats
	 * of 4 bytes each gives 32 bytes.
	 */
	private static FloatBuffer newBuffer() {
		return ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}
}
