/*
 * Builds a weekly timetable window in JavaFX: a menu bar, an editable title, and a five-by-five
 * grid of buttons with Monday to Friday as columns and periods one to five as rows, each period
 * showing a start and an end time. Clicks on menu items and grid cells go to small handler classes
 * that open modal dialogs. Each dialog writes its widgets into fields of the outer class
 * (now_cell, the text fields, color_bt, selected_period), and that dialog's button handler reads
 * the same fields back when OK is pressed. Other menu actions clear the grid, set or remove a
 * background image, and save a PNG snapshot of the window.
 */
import java.io.File;
import java.io.IOException;

import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingFXUtils;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BackgroundPosition;
import javafx.scene.layout.BackgroundRepeat;
import javafx.scene.layout.BackgroundSize;
import javafx.scene.layout.Border;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.BorderStroke;
import javafx.scene.layout.BorderStrokeStyle;
import javafx.scene.layout.BorderWidths;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.FileChooser;
import javafx.stage.Modality;
import javafx.stage.Stage;

import javax.imageio.ImageIO;

/**
 * Keeps the widgets the handlers need as fields, since the inner handler classes read and change
 * them after the building methods have returned.
 */
public class HCIReport extends Application
{
	private Label main_title;
	private VBox main_vb;
	private Stage main_stage;
	/**
	 * Indexed as cell[day][period], both 0 to 4, and created by createGrid; each button's id
	 * stores period*10+day so the click handler can find its way back to this index.
	 */
	private Button[][] cell;//曜日は列
	/**
	 * The cell being edited; set when its dialog opens and read by that dialog's OK and delete
	 * buttons.
	 */
	private Button now_cell;
	/**
	 * period_time[p][0] is the start label and period_time[p][1] the end label of period p, both
	 * shown as HH:MM.
	 */
	private Label[][] period_time;
	/**
	 * Index 0 to 4 of the period whose time dialog is open; the menu handler sets it before
	 * createTimeStage reads it for the heading, and the OK handler reads it again.
	 */
	private int selected_period;
	/**
	 * Belong to the most recently built dialog; each new dialog replaces them.
	 */
	private TextField start_h,start_m,end_h,end_m;
	private TextField subject_tf,room_tf,schedule_name_tf;
	/**
	 * Radio button i stands for color_rgb[i].
	 */
	private RadioButton[] color_bt;
	/**
	 * Fill colors for red, blue, green, yellow and purple in that order, shared by the radio
	 * buttons and the cells.
	 */
	private final Color[] color_rgb = {
		Color.rgb(255,125,125),
		Color.rgb(156,190,255),
		Color.rgb(156,255,156),
		Color.rgb(255,255,125),
		Color.rgb(255,190,255)
	};

	/**
	 * Shows a newly created Stage kept in main_stage, which every dialog uses as its owner and the
	 * exit item closes.
	 */
	public void start(Stage stage) throws Exception
	{
		// ウィンドウを作成
		BorderPane pane=new BorderPane();
		pane.setTop(createMenu());
		pane.setBackground(null);

		main_title=new Label("時間割");
		main_title.setBackground(new Background(new BackgroundFill(Color.DIMGRAY,null,null)));
		main_title.setPrefSize(310,30);
		main_title.setTextFill(Color.WHITE);
		main_title.setAlignment(Pos.CENTER);
		// Wrapping lets a long schedule name break inside the 310-pixel width instead of running
		// off a single line.
		main_title.setWrapText(true);

		main_vb=new VBox();
		ObservableList<Node> list=main_vb.getChildren();
		// Children stack from top to bottom as menu bar, title, grid; the snapshot saved by
		// saveScreenShot covers all three.
		list.add(pane);
		list.add(main_title);
		list.add(createGrid());
		// The same dark fill that deleteImage restores.
		main_vb.setBackground(new Background(new BackgroundFill(Color.rgb(32,32,32),null,null)));
                
		Scene scene=new Scene(main_vb);
		main_stage=new Stage();
		main_stage.setScene(scene);
		main_stage.setTitle("時間割アプリ");
		main_stage.setResizable(false);
		main_stage.show();
	}

	/**
	 * このメソッドはMenuBarを作成する
	 * @return 作成したMenuBarを渡す
	 */
	public Node createMenu()
	{
		// メニューを作成
		Menu file_m;//「ファイル」メニュー
		Menu edit_m;//「編集」メニュー
		Menu time_m;//「授業時間」メニュー
		Menu image_m;//「背景画像」メニュー
		MenuItem name_mi;
		MenuItem clear_mi;
		MenuItem save_mi;
		MenuItem close_mi;
		MenuItem work_mi[];//授業時間メニュー
		MenuItem set_image_mi;
		MenuItem delete_image_mi;
		SeparatorMenuItem[] sep=new SeparatorMenuItem[2];
		// File holds save and exit; Edit holds the name dialog, a submenu of the five period
		// times, a background-image submenu and clear-all. An underscore in a label marks its
		// mnemonic letter.
		MenuBar mb=new MenuBar();

		mb.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY,null,null)));

		file_m=new Menu("ファイル _F");
		edit_m=new Menu("編集 _E");
		
		name_mi=new MenuItem("時間割の名前");
		time_m=new Menu("授業時間");
		image_m=new Menu("背景画像");
		clear_mi=new MenuItem("全消去");
		save_mi=new MenuItem("保存");
		close_mi=new MenuItem("終了 _Q");
		sep[0]=new SeparatorMenuItem();
		sep[1]=new SeparatorMenuItem();
		work_mi=new MenuItem[5];
		work_mi[0]=new MenuItem("1限目");
		work_mi[1]=new MenuItem("2限目");
		work_mi[2]=new MenuItem("3限目");
		work_mi[3]=new MenuItem("4限目");
		work_mi[4]=new MenuItem("5限目");
		set_image_mi=new MenuItem("背景画像の選択");
		delete_image_mi=new MenuItem("背景画像の削除");
		
		// MenuActionEventHandler chooses an action by comparing these ids, so a new item needs an
		// id here and a matching branch there.
		name_mi.setId("name");
		time_m.setId("time");
		work_mi[0].setId("time_1");
		work_mi[1].setId("time_2");
		work_mi[2].setId("time_3");
		work_mi[3].setId("time_4");
		work_mi[4].setId("time_5");
		image_m.setId("image");
		set_image_mi.setId("set_image");
		delete_image_mi.setId("delete_image");
		clear_mi.setId("clear");
		save_mi.setId("save");
		close_mi.setId("exit");

		// An icon name with no scheme is loaded as a resource from the class path.
		name_mi.setGraphic(new ImageView("edit.png"));
		time_m.setGraphic(new ImageView("time.png"));
		image_m.setGraphic(new ImageView("picture.png"));
		set_image_mi.setGraphic(new ImageView("open.png"));
		delete_image_mi.setGraphic(new ImageView("delete.png"));
		clear_mi.setGraphic(new ImageView("delete.png"));
		save_mi.setGraphic(new ImageView("save.png"));
		close_mi.setGraphic(new ImageView("exit.png"));
		
		// Ctrl+Shift+S saves and Ctrl+Q exits without the menu being opened.
		save_mi.setAccelerator(KeyCombination.keyCombination("Ctrl+Shift+S"));
		close_mi.setAccelerator(KeyCombination.keyCombination("Ctrl+Q"));

		ObservableList<Menu> ml=mb.getMenus();
		ml.add(file_m);
		ObservableList<MenuItem> mli=file_m.getItems();
		mli.add(save_mi);
		mli.add(sep[1]);
		mli.add(close_mi);

		ml.add(edit_m);
		mli=edit_m.getItems();
		mli.add(name_mi);
		mli.add(time_m);
		mli.add(image_m);
		mli.add(sep[0]);
		mli.add(clear_mi);
		
		
		mli=time_m.getItems();
		for(MenuItem i:work_mi)
			mli.add(i);
                
		mli=image_m.getItems();
		mli.add(set_image_mi);
		mli.add(delete_image_mi);
		
		// One shared handler is placed on the menus instead of on each item; a clicked item's
		// action event travels up to its parent menus, and the handler tells items apart by the
		// event target.
		MenuActionEventHandler act=new MenuActionEventHandler();
		file_m.addEventHandler(ActionEvent.ANY,act);
		edit_m.addEventHandler(ActionEvent.ANY,act);
		time_m.addEventHandler(ActionEvent.ANY,act);
		image_m.addEventHandler(ActionEvent.ANY,act);
                
		return mb;
	}
	
	/**
	 * Maps the id of the clicked menu item to an action. The five period items first store a
	 * 0-based period index, so time_3 stores 2, because createTimeStage reads selected_period
	 * while it builds the heading.
	 */
	private class MenuActionEventHandler implements EventHandler<ActionEvent>
	{
		public void handle(ActionEvent e)
		{
			// The target is the MenuItem that fired, not the Menu that carries the handler; an id
			// with no branch here does nothing.
			String id=((MenuItem)e.getTarget()).getId();
			if(id.equals("exit"))
				main_stage.close();
			else if(id.equals("save"))
				saveScreenShot();
			else if(id.equals("name"))
				createScheduleNameStage().show();
			else if(id.equals("time_1"))
			{
				selected_period=0;
				createTimeStage().show();
			}
			else if(id.equals("time_2"))
			{
				selected_period=1;
				createTimeStage().show();
			}
			else if(id.equals("time_3"))
			{
				selected_period=2;
				createTimeStage().show();
			}
			else if(id.equals("time_4"))
			{
				selected_period=3;
				createTimeStage().show();
			}
			else if(id.equals("time_5"))
			{
				selected_period=4;
				createTimeStage().show();
			}
			else if(id.equals("set_image"))
				setImage();
			else if(id.equals("delete_image"))
				deleteImage();
			else if(id.equals("clear"))
				deleteSchedule();
		}
	}

	/**
	 * このメソッドは時間割表のGridを作成する
	 * @return 作成したGridPaneを渡す
	 */
	public Node createGrid()
	{
		Label[] day_l=new Label[5];//曜日のラベル
		Label space=new Label("");//空白
		GridPane grid=new GridPane();//時間割のグリッド
		VBox[] period;//時限のバーチカルボックス
		Border border;//枠線

		// createPeriod has to run first, because it also fills period_time, the labels the time
		// dialog later writes into.
		period=createPeriod();

		space.setBackground(null);

		// cell[i][j] is placed at column i+1 and row j+1, so i is the day and j the period; column
		// 0 holds the period boxes and row 0 the day names, with an empty label in the corner.
		cell=new Button[5][5];
		border=new Border(new BorderStroke(Color.BLACK,BorderStrokeStyle.SOLID,CornerRadii.EMPTY,BorderWidths.DEFAULT));

		CellButtonActionEventHandler cbaeh=new CellButtonActionEventHandler();
                
		grid.add(space,0,0);
		grid.setPadding(new Insets(3));
		grid.setHgap(2);
		grid.setVgap(2);
                
		day_l[0]=new Label("月");
		day_l[1]=new Label("火");
		day_l[2]=new Label("水");
		day_l[3]=new Label("木");
		day_l[4]=new Label("金");
		for(int i=0;i<5;i++)
		{
			day_l[i].setTextFill(Color.WHITE);
			grid.add(period[i],0,i+1);
			day_l[i].setAlignment(Pos.CENTER);
			day_l[i].setPrefSize(50,10);
			grid.add(day_l[i],i+1,0);
			
			for(int j=0;j<5;j++)
			{
				cell[i][j]=new Button("");
				cell[i][j].setWrapText(true);
				// Example: cell[2][3], Wednesday's fourth period, gets id "32"; both indices stay
				// below 10, so the two digits never run into each other.
				cell[i][j].setId(""+(j*10+i));//セルボタンのIDは時限＊１０＋曜日を入れる
				// A null background is the empty-cell state that deleteSchedule and the delete
				// button return cells to.
				cell[i][j].setBackground(null);
				cell[i][j].setPrefSize(50,100);
				cell[i][j].setBorder(border);

				// One handler serves all 25 cells and tells them apart only by id.
				cell[i][j].addEventHandler(ActionEvent.ANY,cbaeh);
         
				grid.add(cell[i][j],i+1,j+1);
			}
		}
		return grid;
	}

	/**
	 * このメソッドは時間割表の左側の時限を配置する
	 * @return 作成したバーティカルボックスの配列を渡す
	 */
	public VBox[] createPeriod()
	{
		// Builds one box per period with the start time above the period number and the end time
		// below it, and both times start at 00:00.
		Label[] period_label;
		VBox[] period_box;
		
		period_label=new Label[5];
		// Kept as a field so the time dialog's OK handler can rewrite these labels later.
		period_time=new Label[5][2];
		period_box=new VBox[5];

		for(int i=0;i<5;i++)
		{
			period_label[i]=new Label((i+1)+"");
			period_label[i].setAlignment(Pos.CENTER);
			period_label[i].setTextFill(Color.WHITE);
			period_label[i].setPrefSize(40,25);

			period_box[i]=new VBox();
			for(int j=0;j<2;j++)
			{
				period_time[i][j]=new Label("00:00");
				period_time[i][j].setAlignment(Pos.CENTER);
				period_time[i][j].setTextFill(Color.WHITE);
				period_time[i][j].setPrefSize(40,25);
			}

			ObservableList<Node> box=period_box[i].getChildren();
			box.add(period_time[i][0]);
			box.add(period_label[i]);
			box.add(period_time[i][1]);
			period_box[i].setPadding(new Insets(2));
			period_box[i].setSpacing(5);
		}
		return period_box;
	}

	/**
	 * Turns a clicked cell's id back into day and period and opens that cell's dialog.
	 */
	private class CellButtonActionEventHandler implements EventHandler<ActionEvent>
	{
		public void handle(ActionEvent e)
		{
			String id=((Button)e.getTarget()).getId();//IDは時限＊１０＋曜日
			int period=0;
			int day=0;
			// The id is always one or two digits written by createGrid, so parsing cannot fail; a
			// first-period id such as "2" gives period 0 and day 2.
			int k=Integer.parseInt(id);
			// For "31", period = 3 and day = 31 - 30 = 1. The day goes first, matching
			// cell[day][period].
			period=k/10;
			day=k-period*10;

			// A new dialog is built on every click.
			createCellConfigStage(day,period).show();
		}
	}

	/**
	 * このメソッドはセルクリック時の設定ウィンドウを作成する
	 * @return 作成したStageを渡す
	 */
	public Stage createCellConfigStage(int day,int period)
	{
		
		// Builds a fresh dialog for one cell without reading that cell's current text or color, so
		// the fields start blank with red selected.
		Label subject_l,room_l,color_l;
		HBox subject_h,room_h,color_h,bt_h;
		VBox base_v;
		Stage stage;
		Scene scene;
		Button ok_bt,cancel_bt,delete_bt;
		ToggleGroup group=new ToggleGroup();

		// Stored for the OK and delete handlers, which run after this method has returned.
		now_cell=cell[day][period];
		subject_l=new Label("科目名");
		subject_l.setTextFill(Color.WHITE);
		subject_l.setAlignment(Pos.CENTER);
		subject_l.setPrefSize(50,10);
		subject_tf=new TextField();
		room_l=new Label("教室名");
		room_l.setTextFill(Color.WHITE);
		room_l.setAlignment(Pos.CENTER);
		room_l.setPrefSize(50,10);
		room_tf=new TextField();
		color_l=new Label("色");
		color_l.setTextFill(Color.WHITE);
		color_l.setAlignment(Pos.CENTER);
		color_l.setPrefSize(50,10);

		// The radio buttons, text fields and now_cell are fields rather than locals because the
		// button handler reads them; each new dialog overwrites them.
		color_bt=new RadioButton[5];
		color_bt[0]=new RadioButton("赤");
		color_bt[1]=new RadioButton("青");
		color_bt[2]=new RadioButton("緑");
		color_bt[3]=new RadioButton("黄");
		color_bt[4]=new RadioButton("紫");
		
		color_bt[0].setBackground(new Background(new BackgroundFill(color_rgb[0],null,null)));
		color_bt[1].setBackground(new Background(new BackgroundFill(color_rgb[1],null,null)));
		color_bt[2].setBackground(new Background(new BackgroundFill(color_rgb[2],null,null)));
		color_bt[3].setBackground(new Background(new BackgroundFill(color_rgb[3],null,null)));
		color_bt[4].setBackground(new Background(new BackgroundFill(color_rgb[4],null,null)));

		// A single toggle group keeps at most one color selected.
		for(int i=0;i<5;i++)
			color_bt[i].setToggleGroup(group);

		// Red starts selected, so the OK handler finds a selected color.
		color_bt[0].setSelected(true);
		
		CellConfigButtonActionEventHandler ccbaeh=new CellConfigButtonActionEventHandler();
		ok_bt=new Button("OK _O");
		cancel_bt=new Button("キャンセル _C");
		delete_bt=new Button("削除");

		ok_bt.setId("ok_bt");
		cancel_bt.setId("cancel_bt");
		delete_bt.setId("delete_bt");

		ok_bt.addEventHandler(ActionEvent.ANY,ccbaeh);
		cancel_bt.addEventHandler(ActionEvent.ANY,ccbaeh);
		delete_bt.addEventHandler(ActionEvent.ANY,ccbaeh);
		
		subject_h=new HBox();
		room_h=new HBox();
		color_h=new HBox();
		bt_h=new HBox();
		HBox[] a=new HBox[4];
		a[0]=subject_h;
		a[1]=room_h;
		a[2]=color_h;
		a[3]=bt_h;
		for(HBox hb:a)
		{
			hb.setPadding(new Insets(2));
			hb.setSpacing(3);
		}
		bt_h.setAlignment(Pos.CENTER_RIGHT);
		bt_h.setPadding(new Insets(7));
		bt_h.setSpacing(5);
		ObservableList<Node> h1=subject_h.getChildren();
		h1.add(subject_l);
		h1.add(subject_tf);
		ObservableList<Node> h2=room_h.getChildren();
		h2.add(room_l);
		h2.add(room_tf);
		ObservableList<Node> h3=color_h.getChildren();
		h3.add(color_l);
		h3.addAll(color_bt);
		ObservableList<Node> h4=bt_h.getChildren();
		h4.add(delete_bt);
		h4.add(cancel_bt);
		h4.add(ok_bt);

		base_v=new VBox();
		base_v.getChildren().addAll(subject_h,room_h,color_h,bt_h);
		base_v.setBackground(null);
		base_v.setPadding(new Insets(5));
		base_v.setSpacing(3);

		scene=new Scene(base_v);
		scene.setFill(Color.rgb(32,32,32));
		stage=new Stage();
		stage.setScene(scene);
		stage.setTitle("時間割の設定");
		stage.setResizable(false);
		// Window modality blocks input to the main window while this dialog is open, so no other
		// cell click can overwrite now_cell or the fields before OK or cancel runs.
		stage.initOwner(main_stage);
		stage.initModality(Modality.WINDOW_MODAL);

		return stage;
	}
	
	/**
	 * Handles OK, cancel and delete for the cell dialog; every branch then hides the dialog, and
	 * cancel, which matches neither id, changes nothing.
	 */
	private class CellConfigButtonActionEventHandler implements EventHandler<ActionEvent>
	{
		public void handle(ActionEvent e)
		{
			String id=((Button)e.getTarget()).getId();
			if(id.equals("ok_bt"))
			{
				int i=0;
				now_cell.setAlignment(Pos.CENTER);
				// Subject goes on the first line and room on the second; with both fields empty
				// only a line break is left and the cell looks blank.
				now_cell.setText(subject_tf.getText()+"\n"+room_tf.getText());
					
				// Stops at the first selected radio button, leaving i at its index 0 to 4; if none
				// were selected, i would reach 5, no case would match, and the background would
				// stay as it was.
				for(i=0;i<5&&!color_bt[i].isSelected();i++);
					
				switch(i)
				{
					case 0:
					now_cell.setBackground(new Background(new BackgroundFill(color_rgb[0],null,null)));
					break;
					case 1:
					now_cell.setBackground(new Background(new BackgroundFill(color_rgb[1],null,null)));
					break;
					case 2:
					now_cell.setBackground(new Background(new BackgroundFill(color_rgb[2],null,null)));
					break;
					case 3:
					now_cell.setBackground(new Background(new BackgroundFill(color_rgb[3],null,null)));
					break;
					case 4:
					now_cell.setBackground(new Background(new BackgroundFill(color_rgb[4],null,null)));
					break;
				}
			}
			else if(id.equals("delete_bt"))
			{
				now_cell.setText("");
				// A null background returns the cell to its unset look from createGrid.
				now_cell.setBackground(null);
			}
			((Node)e.getSource()).getScene().getWindow().hide();
		}
	}

	/**
	 * Asks for a file through a save dialog whose owner is a new stage that is never shown, then
	 * writes a PNG snapshot of main_vb, menu bar and title included. The snapshot is taken after
	 * the dialog closes, so the dialog is not in the image; a cancelled dialog returns null and
	 * nothing is written.
	 */
	public void saveScreenShot()
	{
		FileChooser fc;//ファイルを開くときおよび保存先を設定するときのためのダイアログ
		Stage stage=new Stage();
		fc=new FileChooser();
		fc.setTitle("時間割の保存");
		File f=fc.showSaveDialog(stage);
		WritableImage img=main_vb.snapshot(new SnapshotParameters(),null);
		if(f!=null)
		{
			try
			{
				// The format is PNG whatever extension the chosen name has; SwingFXUtils converts
				// the JavaFX image into the BufferedImage that ImageIO needs.
				ImageIO.write(SwingFXUtils.fromFXImage(img,null),"png",f);
			}catch(IOException ioe)
			{
				// A write failure is only printed to standard output; no message appears in the
				// window.
				System.out.println(ioe.getMessage());
			}
		}
	}

	/**
	 * このメソッドは時間割の名前変更ウィンドウを作成する
	 * @return 作成したStageを渡す
	 */
	public Stage createScheduleNameStage()
	{
		// Builds the rename dialog; schedule_name_tf is a field so the OK handler can read it
		// after this method returns, and it starts empty each time.
		Button ok_bt,cancel_bt;
		Stage stage;
		Scene scene;
		
		schedule_name_tf=new TextField();
		schedule_name_tf.setPromptText("時間割の名前");
		
		ScheduleNameStageButtonActionEventHandler snsbaeh=new ScheduleNameStageButtonActionEventHandler();
		cancel_bt=new Button("キャンセル _C");
		ok_bt=new Button("OK _O");
		cancel_bt.setId("cancel_bt");
		ok_bt.setId("ok_bt");
		
		cancel_bt.addEventHandler(ActionEvent.ANY,snsbaeh);
		ok_bt.addEventHandler(ActionEvent.ANY,snsbaeh);
		
		HBox bt_h=new HBox();
		ObservableList<Node> h1=bt_h.getChildren();
		h1.add(cancel_bt);
		h1.add(ok_bt);
		bt_h.setAlignment(Pos.CENTER_RIGHT);
		bt_h.setPadding(new Insets(7));
		bt_h.setSpacing(5);

		VBox base_v=new VBox();
		ObservableList<Node> v1=base_v.getChildren();
		v1.add(schedule_name_tf);
		v1.add(bt_h);
		base_v.setBackground(null);
		base_v.setPadding(new Insets(5));
		base_v.setSpacing(3);

		scene=new Scene(base_v);
		scene.setFill(Color.rgb(32,32,32));
		stage=new Stage();
		stage.setScene(scene);
		stage.setTitle("時間割の名前変更");
		stage.setResizable(false);
		stage.initOwner(main_stage);
		stage.initModality(Modality.WINDOW_MODAL);

		return stage;
	}
	/**
	 * OK copies the field into the title even when the field is empty, which leaves a blank title
	 * bar; cancel only hides the dialog.
	 */
	private class ScheduleNameStageButtonActionEventHandler implements EventHandler<ActionEvent>
	{
		public void handle(ActionEvent e)
		{
			String id=((Button)e.getTarget()).getId();
			if(id.equals("ok_bt"))
				main_title.setText(schedule_name_tf.getText());
			((Node)e.getSource()).getScene().getWindow().hide();
		}
	}

	/**
	 * このメソッドは時間割の授業時間ウィンドウを作成する
	 * @return 作成したStageを渡す
	 */
	public Stage createTimeStage()
	{
		// Builds the time dialog for selected_period, which the menu handler has to set first;
		// selected_period 2, for example, gives the heading for the third period. All four fields
		// start at "00", not at the times shown in the grid.
		Label work_l,colon_h,colon_m,minus;
		Button ok_bt,cancel_bt;
		Stage stage;
		Scene scene;
		
		work_l=new Label((selected_period+1)+"時間目の授業");
		work_l.setAlignment(Pos.CENTER);
		work_l.setPrefSize(80,25);
		work_l.setTextFill(Color.WHITE);
		
		start_h=new TextField("00");
		start_h.setPrefSize(30,10);
		colon_h=new Label("：");
		colon_h.setAlignment(Pos.CENTER);
		colon_h.setPrefSize(15,25);
		colon_h.setTextFill(Color.WHITE);
		start_m=new TextField("00");
		start_m.setPrefSize(30,10);
		minus=new Label("～");
		minus.setAlignment(Pos.CENTER);
		minus.setPrefSize(15,25);
		minus.setTextFill(Color.WHITE);
		
		end_h=new TextField("00");
		end_h.setPrefSize(30,10);
		colon_m=new Label("：");
		colon_m.setAlignment(Pos.CENTER);
		colon_m.setPrefSize(15,25);
		colon_m.setTextFill(Color.WHITE);
		end_m=new TextField("00");
		end_m.setPrefSize(30,10);
		
		TimeStageButtonActionEventHandler tsbaeh=new TimeStageButtonActionEventHandler();
		ok_bt=new Button("OK _O");
		cancel_bt=new Button("キャンセル _C");
		ok_bt.setId("ok_bt");
		cancel_bt.setId("cancel_bt");
		
		ok_bt.addEventHandler(ActionEvent.ANY,tsbaeh);
		cancel_bt.addEventHandler(ActionEvent.ANY,tsbaeh);
		
		HBox[] a=new HBox[2];
		a[0]=new HBox();
		a[1]=new HBox();
		a[0].getChildren().add(work_l);
		a[0].getChildren().add(start_h);
		a[0].getChildren().add(colon_h);
		a[0].getChildren().add(start_m);
		a[0].getChildren().add(minus);
		a[0].getChildren().add(end_h);
		a[0].getChildren().add(colon_m);
		a[0].getChildren().add(end_m);
		a[1].getChildren().add(cancel_bt);
		a[1].getChildren().add(ok_bt);
		a[0].setPadding(new Insets(5));
		a[0].setSpacing(3);

		a[1].setAlignment(Pos.CENTER_RIGHT);
		a[1].setPadding(new Insets(7));
		a[1].setSpacing(5);

		VBox base_v=new VBox();
		base_v.getChildren().addAll(a);
		base_v.setBackground(null);
		base_v.setPadding(new Insets(5));
		base_v.setSpacing(3);

		scene=new Scene(base_v);
		scene.setFill(Color.rgb(32,32,32));
		stage=new Stage();
		stage.setScene(scene);
		stage.setTitle("授業時間の設定");
		stage.setResizable(false);
		stage.initOwner(main_stage);
		stage.initModality(Modality.WINDOW_MODAL);

		return stage;
	}
	/**
	 * OK parses the hours and minutes from the four fields and writes them zero-padded to two
	 * digits.
	 */
	private class TimeStageButtonActionEventHandler implements EventHandler<ActionEvent>
	{
		public void handle(ActionEvent e)
		{
			String id=((Button)e.getTarget()).getId();
			if(id.equals("ok_bt"))
			{
				int i=0,j=0,k=0,l=0;
				try
				{
					// All four parses run before either setText, so one non-numeric field, an
					// empty one included, throws before any label changes, and the dialog closes
					// with the old times kept.
					i=Integer.parseInt(start_h.getText());
					j=Integer.parseInt(start_m.getText());
					k=Integer.parseInt(end_h.getText());
					l=Integer.parseInt(end_m.getText());

					// No range check is made: "9" and "5" become "09:05", while "25" stays "25"
					// and "123" shows all three digits.
					period_time[selected_period][0].setText(String.format("%02d",i)+":"+String.format("%02d",j));
					period_time[selected_period][1].setText(String.format("%02d",k)+":"+String.format("%02d",l));
				}catch(NumberFormatException nfe)
				{
				}
			}
			((Node)e.getSource()).getScene().getWindow().hide();
		}
	}
        
	/**
	 * このメソッドは背景画像の読み込みと適応を行う
	 */
	public void setImage()
	{
		// Lets the user pick any file and uses it as the main window's background. The path is
		// turned into a file URL string because the Image constructor takes a URL, not a plain
		// path.
		FileChooser fc;//ファイルを開くときおよび保存先を設定するときのためのダイアログ
		Stage stage=new Stage();
		fc=new FileChooser();
		fc.setTitle("画像ファイルの選択");
		File f=fc.showOpenDialog(stage);
		if(f!=null)
		{
			Image img;
			BackgroundImage bi;
			String path=f.getPath();
			path="file:///"+path;
			img=new Image(path);
			// The image is drawn once at its own size from the top-left corner, neither tiled nor
			// stretched, and it replaces the dark fill.
			bi=new BackgroundImage(img,BackgroundRepeat.NO_REPEAT,BackgroundRepeat.NO_REPEAT,BackgroundPosition.DEFAULT,BackgroundSize.DEFAULT);
                
			main_vb.setBackground(new Background(bi));
		}
	}
        
	/**
	 * このメソッドは背景画像の削除を行う
	 */
	public void deleteImage()
	{
		// Restores the dark fill from start, which also removes any background image.
		main_vb.setBackground(new Background(new BackgroundFill(Color.rgb(32,32,32),null,null)));
	}
        
	/**
	 * Clears text and color from all 25 cells; the period times and the title are left as they
	 * are.
	 */
	public void deleteSchedule()
	{
		for(int i=0;i<5;i++)
		{
			for (int j=0;j<5;j++)
			{
				cell[i][j].setText("");
				cell[i][j].setBackground(null);
			}
		}
	}
        
	/**
	 * Hands control to the JavaFX launcher, which creates the application instance and calls start
	 * on the JavaFX application thread.
	 */
	public static void main(String[] args)
	{
		launch(args);
	}
}
