/*
 * Builds a 5×5 treasure-hunting board in JavaFX: start hides the treasure at a random cell,
 * creates one image button per cell and lays them out with a title and a message label. Every
 * button shares one handler, which decodes the clicked cell from the button ID. The handler
 * compares that cell with the treasure, updates the cell's state value in map, swaps its image to
 * match and writes a message. map, ivs, imgs, counter and msg are shared between start and the
 * handler, so start must run before any click.
 */
import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class Assignment8_3 extends Application {
	/**
	 * Increases only when an untouched cell is dug. Clicking an already dug cell leaves it
	 * unchanged.
	 */
	private int counter;		// 掘った回数
	/**
	 * Index 0 is the column and index 1 is the row, while map and ivs are indexed [row][column].
	 */
	private int[] posTreasure;	// 宝の位置(x座標, y座標)
	private int[][] map;		// 地図(各ボタンの状態値)
	private Image[] imgs;		// 地面, 縦穴, 宝箱の画像
	private ImageView[][] ivs;	// 地面, 縦穴, 宝箱の画像ビュー
	private Label msg;			// メッセージ表示用のLabel

	@Override
	public void start(Stage primaryStage) throws Exception {
		this.counter = 0;
		this.posTreasure = new int[2];	// posTreasure: {x座標, y座標}
    	/*
    	 * 宝のあるボタンの行・列をランダムに決定
    	 */
		this.posTreasure[0] = (int) (Math.random() * 5); // x座標
		this.posTreasure[1] = (int) (Math.random() * 5); // y座標
		// State values are 0 for ground, 1 for a hole and 2 for treasure. Java's zero default
		// makes every cell start as ground.
		this.map = new int[5][5]; // 状態値を記録

    	/*
    	 * 地面, 縦穴, 宝箱 の順番でImageを作成
    	 */
		this.imgs = new Image[3];
		for (int z = 0; z < this.imgs.length; z++) {
			// Loads "0.png" to "2.png", so a cell's state value can be used directly as the index
			// into imgs.
			this.imgs[z] = new Image(z + ".png");
		}

    	/*
    	 * 各ボタンのImageViewを状態値に応じた画像で作成
    	 */
		this.ivs = new ImageView[5][5];
		for (int y = 0; y < this.ivs.length; y++) {
			for (int x = 0; x < this.ivs[y].length; x++) {
				// Every cell gets imgs[0] here, because map is still all zeros.
				this.ivs[y][x] = new ImageView(this.imgs[this.map[y][x]]);
				this.ivs[y][x].setPreserveRatio(true); // アスペクト比維持
				this.ivs[y][x].setFitWidth(50); // 幅を50pxに固定
			}
		}

    	/*
    	 * タイトルLabel, MessageのLabelを作成
    	 */
		Font font = new Font("HGPSoeiPresenceEB", 20);
		// title
		Label title = new Label("宝があると思う場所を\n" + // 新行
				"クリックしましょう");
		title.setTextFill(Color.BROWN);
		title.setFont(font);
		// title image
		ImageView sov = new ImageView("shovel.png");
		sov.setPreserveRatio(true); // アスペクト比維持
		sov.setFitWidth(30); // 幅を30pxに固定
		title.setGraphic(sov);

		this.msg = new Label("‐");
		this.msg.setPrefHeight(40);
		this.msg.setTextFill(Color.BLUE);
		this.msg.setFont(font);

    	/*
    	 * 5×5の2次元配列としてButtonを生成し,
    	 * 各ButtonにImageViewを貼付, IDには y*10+x を設定
    	 */
		Button[][] buttons = new Button[5][5];
		for (int y = 0; y < buttons.length; y++) {
			for (int x = 0; x < buttons[y].length; x++) {
				buttons[y][x] = new Button();
				buttons[y][x].setGraphic(this.ivs[y][x]);
				// The encoding stays unambiguous only because x is below 10. For example, row 3,
				// column 4 gives "34".
				buttons[y][x].setId("" + (y * 10 + x));
			}
		}

		// ハンドラの設定
		MyEventHandler mh = new MyEventHandler();
		for (int y = 0; y < buttons.length; y++) {
			for (int x = 0; x < buttons[y].length; x++) {
				buttons[y][x].addEventHandler(ActionEvent.ANY, mh);
			}
		}

    	/*
    	 * buttonを格子状にGridPaneに収める。
    	 */
		GridPane gridPane = new GridPane(); // 格子状のペーン
		for (int y = 0; y < buttons.length; y++) {
			for (int x = 0; x < buttons[y].length; x++) {
				gridPane.add(buttons[y][x], x, y); // 列x, 行yに配置
			}
		}
		gridPane.setBackground(null);

		// レイアウトの作成
		VBox layout = new VBox(); // 縦に並べるペーン
		ObservableList<Node> chl = layout.getChildren();
		chl.add(title);
		chl.add(gridPane);
		chl.add(this.msg);
		layout.setBackground(null);
		layout.setSpacing(5);
		layout.setPadding(new Insets(5));

    	/*
    	 * レイアウトからSceneを生成
    	 */
		Scene gameBoard = new Scene(layout);
		gameBoard.setFill(Color.SANDYBROWN);
		primaryStage.setScene(gameBoard);
		primaryStage.setTitle("宝探しゲーム");
		primaryStage.setResizable(false);
		primaryStage.sizeToScene();
		primaryStage.show();
	}

	private class MyEventHandler implements EventHandler<ActionEvent> {
		@Override
		public void handle(ActionEvent e) {
			// 参照したButtonのID(設定値)をparseInt
			int num = Integer.parseInt(((Button)e.getTarget()).getId());
			// Decoding "34" gives j = 34 / 10 = 3 (row) and i = 34 − 30 = 4 (column).
			int j = num / 10; // 行
			int i = num - j * 10; // 列
			int dx = i - posTreasure[0]; // x方向の宝との距離
			int dy = j - posTreasure[1]; // y方向の宝との距離

			if (dx == 0 && dy == 0) {
  			    /*
  			     * クリックされたボタンの状態値に応じてMessageを変更させる
  			     */
				if (map[j][i] == 0) {
					counter++;
					map[j][i] = 2;
					// マップの状態値に応じた画像に変更
					ivs[j][i].setImage(imgs[map[j][i]]);
					msg.setGraphic(null);
					msg.setText(counter + "掘り!　★見つけた!!★");
				} else {
					msg.setGraphic(null);
					msg.setText("さっき見つけましたね");
				}
			}
			else {
				if (map[j][i] == 0) {
					counter++;
					map[j][i] = 1;
					// マップの状態値に応じた画像に変更
					ivs[j][i].setImage(imgs[map[j][i]]);
					// 宝がすでに見つかっている場合
					if (map[posTreasure[1]][posTreasure[0]] == 2) {
						msg.setGraphic(null);
						msg.setText("お宝は１つなんです");
					}
					else {
						// The check covers the eight surrounding cells, including diagonals. For
						// example, with the treasure at x=2, y=2, a click at x=3, y=1 gives dx=1,
						// dy=−1, which counts as near.
						if (dx >= -1 && dx <= 1 && dy >= -1 && dy <= 1) {
							ImageView ivdt = new ImageView("detector.png");
							ivdt.setPreserveRatio(true);
							ivdt.setFitHeight(35);
							msg.setGraphic(ivdt);
							// Places the detector image to the right of the message text.
							msg.setContentDisplay(ContentDisplay.RIGHT);
							msg.setText(counter + "掘り!　んっ、近いぞ!!");
						} else {
							msg.setGraphic(null);
							msg.setText(counter + "掘り!　近くにはなさそうだ");
						}
					}
				} else {
					msg.setGraphic(null);
					// Clicking an existing hole does not increase counter.
					msg.setText("すでに掘ってあります");
				}
			}
		}
	}

	public static void main(String[] args) {
		launch(args);
	}
}
