/*
 * Plays the treasure-hunting game end to end. Before each test a fresh game is built through
 * start() on the FX thread, and the hidden treasure position is read from the private posTreasure
 * field by reflection. The tests then fire grid buttons and check the button images and the
 * message label. Starting the game and firing buttons go through fx(), which runs the work on the
 * FX application thread and blocks the test until it finishes. The scene root's children are read
 * by position: the title label, then the button grid, then the message label.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Plays the game on JavaFX's headless platform (Monocle), through start() as the program runs it.
 */
class Assignment8_3Test {
	private Stage stage;
	private int tx, ty; // 宝の位置

	@BeforeAll
	static void startFx() throws Exception {
		CompletableFuture<Void> started = new CompletableFuture<>();
		// Platform.startup may run only once per JVM, so it sits in a static @BeforeAll; the
		// future lets the test thread wait for the toolkit, giving up after 10 seconds.
		Platform.startup(() -> started.complete(null));
		started.get(10, TimeUnit.SECONDS);
	}

	@BeforeEach
	void startGame() throws Exception {
		Assignment8_3 game = new Assignment8_3();
		fx(() -> {
			this.stage = new Stage();
			game.start(this.stage);
			return null;
		});
		Field f = Assignment8_3.class.getDeclaredField("posTreasure");
		f.setAccessible(true);
		int[] pos = (int[]) f.get(game);
		this.tx = pos[0];
		this.ty = pos[1];
	}

	@Test
	void startShowsGroundTitleAndEmptyMessage() throws Exception {
		assertEquals("宝探しゲーム", this.stage.getTitle());
		Label title = (Label) root().getChildrenUnmodifiable().get(0);
		assertEquals("shovel.png", file(title.getGraphic()));
		assertEquals(25, grid().getChildren().size());
		for (int y = 0; y < 5; y++) {
			for (int x = 0; x < 5; x++) {
				assertEquals("0.png", image(x, y));
			}
		}
		assertEquals("‐", msg().getText());
	}

	@Test
	void digFarFromTreasureShowsShaftAndNoHint() throws Exception {
		// Picks a cell two columns away in the same row: tx=1 gives x=3, and tx=3 gives x=1.
		int x = this.tx >= 2 ? this.tx - 2 : this.tx + 2;
		dig(x, this.ty);
		assertEquals("1.png", image(x, this.ty));
		assertEquals("1掘り!　近くにはなさそうだ", msg().getText());
		assertNull(msg().getGraphic());
	}

	@Test
	void digDiagonallyBesideTreasureShowsDetector() throws Exception {
		// Moves one step diagonally and stays on the board: tx=0 gives x=1, and tx=4 gives x=3.
		int x = this.tx > 0 ? this.tx - 1 : this.tx + 1;
		int y = this.ty > 0 ? this.ty - 1 : this.ty + 1;
		dig(x, y);
		assertEquals("1.png", image(x, y));
		assertEquals("1掘り!　んっ、近いぞ!!", msg().getText());
		assertEquals("detector.png", file(msg().getGraphic()));
	}

	@Test
	void digTreasureShowsChestThenAlreadyFound() throws Exception {
		dig(this.tx, this.ty);
		assertEquals("2.png", image(this.tx, this.ty));
		assertEquals("1掘り!　★見つけた!!★", msg().getText());
		dig(this.tx, this.ty);
		assertEquals("さっき見つけましたね", msg().getText());
	}

	@Test
	void digSameCellTwiceIsNotCounted() throws Exception {
		// Wraps by 5 to stay on the board while avoiding the treasure column: tx=4 gives x=1.
		int x = (this.tx + 2) % 5;
		dig(x, this.ty);
		dig(x, this.ty);
		assertEquals("すでに掘ってあります", msg().getText());
		dig(this.tx, this.ty);
		// The repeated dig was not counted, so finding the treasure reports 2 digs rather than 3.
		assertEquals("2掘り!　★見つけた!!★", msg().getText());
	}

	@Test
	void digAfterTreasureFoundSaysOnlyOne() throws Exception {
		// Takes the next row, wrapping, so ty=4 gives y=0.
		int y = (this.ty + 1) % 5;
		dig(this.tx, this.ty);
		dig(this.tx, y);
		assertEquals("1.png", image(this.tx, y));
		assertEquals("お宝は１つなんです", msg().getText());
		assertNull(msg().getGraphic());
	}

	private Parent root() {
		return this.stage.getScene().getRoot();
	}

	private GridPane grid() {
		return (GridPane) root().getChildrenUnmodifiable().get(1);
	}

	private Label msg() {
		return (Label) root().getChildrenUnmodifiable().get(2);
	}

	private Button button(int x, int y) {
		for (Node n : grid().getChildren()) {
			// Buttons are found by their id, the decimal string of y*10+x, so (3,2) gives "23".
			if (("" + (y * 10 + x)).equals(n.getId())) {
				return (Button) n;
			}
		}
		throw new AssertionError("no button " + (y * 10 + x));
	}

	private String image(int x, int y) {
		return file(button(x, y).getGraphic());
	}

	// 画像ビューに表示中の画像のファイル名
	private static String file(Node graphic) {
		String url = ((ImageView) graphic).getImage().getUrl();
		// Keeps the text after the last '/', so ".../1.png" gives "1.png".
		return url.substring(url.lastIndexOf('/') + 1);
	}

	private void dig(int x, int y) throws Exception {
		fx(() -> {
			button(x, y).fire();
			return null;
		});
	}

	/**
	 * Failures on the FX thread, including assertion errors, reach the caller through
	 * completeExceptionally; get() rethrows them wrapped in an ExecutionException.
	 */
	private static void fx(Callable<?> call) throws Exception {
		CompletableFuture<Object> result = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				result.complete(call.call());
			} catch (Throwable t) {
				result.completeExceptionally(t);
			}
		});
		result.get(10, TimeUnit.SECONDS);
	}
}
