/*
 * Plays the device's side for tests of the game views: a connected strap whose heart-rate
 * notifications reach TrainingActivity, and a mocked GPU, surface and frame clock that libGDX
 * draws on under Robolectric. The constructor opens the screen with the strap and completes the
 * connection. show then brings a view to the front. surface must be called on that view's game
 * before frame or drawingWhile, and beat can send readings at any time. The one GL10 mock is
 * passed to every surface and frame call.
 */
package com.brivitro.main;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Field;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.UUID;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;

/** The device's part for the game views: a connected strap's beats, and the GPU and display a game draws on. */
final class GameSession {
	static final String ADDRESS = "00:11:22:33:44:55";
	final TrainingActivity activity;
	private final BluetoothGatt gatt;
	private final BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(
			UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"), 0x10, 0);
	private final GL10 gl10 = mock(GL10.class);

	/** TrainingActivity opened with the strap, which connects and offers the heart-rate service. */
	GameSession() throws InterruptedException {
		BluetoothDevice strap = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
		shadowOf(strap).setName("Flow HRV");
		activity = Robolectric.buildActivity(TrainingActivity.class, new Intent().putExtra("device", strap)).setup().get();
		idle(1000);
		// Polls up to 250 times 20 ms, 5 s in all, for the GATT the app opens after its start-up
		// delay; get(0) below fails if none appeared.
		for (int i = 0; i < 250 && shadowOf(strap).getBluetoothGatts().isEmpty(); i++)
			Thread.sleep(20);
		gatt = shadowOf(strap).getBluetoothGatts().get(0);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb"), 0);
		measurement.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
		service.addCharacteristic(measurement);
		shadowOf(gatt).addDiscoverableService(service);
		// Reports the connection, and idle(0) lets the app discover the service and finish
		// connecting.
		shadowOf(gatt).notifyConnection(ADDRESS);
		idle(0);
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The view the swipe shows at index, once its game view has joined it. */
	static <T extends Fragment> T show(TrainingActivity activity, T view, String tag, int index) {
		activity.switchFragment(view, tag, false, true);
		activity.fragmentIndex = index;
		// A second of looper time lets the view's game view join it.
		idle(1000);
		return view;
	}

	/** A beat at 70 bpm with its RR interval in ms. */
	void beat(int rr) {
		// A flag byte and 70 bpm, then the interval with its low byte first, so 1000 is sent as
		// 0xE8, 0x03.
		measurement.setValue(new byte[] {0x10, 70, (byte) rr, (byte) (rr >> 8)});
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
		idle(0);
	}

	/** The surface appears: a GPU answers the game's calls, and the game is created and sized. */
	AndroidGraphics surface(AndroidFragmentApplication game) {
		// Every GL call that returns an int answers 1, so handles and statuses are non-zero; all
		// other calls get Mockito's defaults.
		GL20 gl = mock(GL20.class, call -> call.getMethod().getReturnType() == int.class ? 1 : RETURNS_DEFAULTS.answer(call));
		doAnswer(call -> ((IntBuffer) call.getArgument(2)).put(0, 1)).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
		doAnswer(call -> {
			int name = call.getArgument(1);
			// Compile and link queries report success, while zero active attributes and uniforms
			// leave nothing in the shader to enumerate.
			return ((IntBuffer) call.getArgument(2)).put(0, name == GL20.GL_ACTIVE_ATTRIBUTES || name == GL20.GL_ACTIVE_UNIFORMS ? 0 : 1);
		}).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
		doReturn(GL20.GL_FRAMEBUFFER_COMPLETE).when(gl).glCheckFramebufferStatus(anyInt());
		// libGDX reaches the GPU through these statics, so they must be set before the game is
		// sized.
		Gdx.gl = Gdx.gl20 = gl;
		AndroidGraphics graphics = (AndroidGraphics) game.getGraphics();
		// Sizing the surface to 480 by 480 creates and resizes the game.
		graphics.onSurfaceChanged(gl10, 480, 480);
		return graphics;
	}

	/** The display's next frame, 1/30 s after the last one. */
	void frame(AndroidGraphics graphics) throws ReflectiveOperationException {
		Field last = AndroidGraphics.class.getDeclaredField("lastFrameTime");
		last.setAccessible(true);
		// Setting the previous frame time 1/30 s back makes each frame's delta about 33 ms,
		// whatever time really passed, so frame counts map to game seconds.
		last.setLong(graphics, System.nanoTime() - 1_000_000_000L / 30);
		graphics.onDrawFrame(gl10);
	}

	/** Runs action while a GL thread keeps drawing frames, as a fragment's pause and removal wait for one. */
	void drawingWhile(AndroidGraphics graphics, Runnable action) throws InterruptedException {
		Thread glThread = new Thread(() -> {
			// The interrupt is checked only between frames, so a frame in progress finishes.
			while (!Thread.currentThread().isInterrupted())
				graphics.onDrawFrame(gl10);
		});
		glThread.start();
		try {
			action.run();
		} finally {
			// Interrupting and then joining ensures no frame is drawn after this method returns.
			glThread.interrupt();
			glThread.join();
		}
	}
}
