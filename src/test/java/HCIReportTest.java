/*
 * Drives the real timetable window from JUnit: the JavaFX toolkit starts once, each test opens a
 * fresh main window, and `fx()` runs the test body on the FX thread while the test thread waits
 * for the result. The helpers find nodes by position under the root `VBox`: child 0 is a
 * `BorderPane` holding the menu bar, child 1 the title label and child 2 the grid of cell buttons
 * and per-row time boxes. Tests that open a native file chooser start the action with `runLater`
 * and do not wait, type the path with xdotool from the test thread, then check the result through
 * `fx()`. After each test every window is hidden.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.input.KeyCombination;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.Window;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the program as a user does: the real main window, its menu items, cell buttons and the
 * dialogs they open. The native file chooser is typed into with xdotool, so this runs under Xvfb.
 */
public class HCIReportTest
{
	/**
	 * Main window's scene root, set again before each test; `grid`, `cell`, `menuBar` and
	 * `menuItem` read it, so they work only after `openMainWindow`.
	 */
	private VBox root;
	@TempDir
	Path dir;

	/**
	 * Like `Runnable` but may throw checked exceptions, so test bodies can throw and `fx` passes
	 * the failure back to the test thread.
	 */
	interface FxAction
	{
		void run() throws Exception;
	}

	@BeforeAll
	static void startToolkit() throws Exception
	{
		CountDownLatch started=new CountDownLatch(1);
		// `Platform.startup` may be called only once per JVM, which is why it runs in
		// `@BeforeAll`.
		Platform.startup(started::countDown);
		started.await();
		// Without this, hiding every window in `closeWindows` would end the toolkit and later
		// `runLater` calls would never run.
		Platform.setImplicitExit(false);
	}

	@BeforeEach
	void openMainWindow() throws Throwable
	{
		// The `Stage` is created on the FX thread; the next call then looks the window up by its
		// title.
		fx(()->new HCIReport().start(new Stage()));
		fx(()->root=(VBox)window("時間割アプリ").getScene().getRoot());
	}

	@AfterEach
	void closeWindows() throws Throwable
	{
		// The list is copied because hiding a window removes it from `Window.getWindows()` while
		// it is being iterated.
		fx(()->new ArrayList<>(Window.getWindows()).forEach(Window::hide));
	}

	@Test
	void startShowsMenusTitleAndEmptyGrid() throws Throwable
	{
		fx(()->
		{
			assertEquals("ファイル _F",menuBar().getMenus().get(0).getText());
			assertEquals("編集 _E",menuBar().getMenus().get(1).getText());
			assertEquals("時間割",((Label)root.getChildren().get(1)).getText());
			// 25 buttons means a 5 by 5 block of cells, which includes `cell(1,1)` and
			// `cell(5,5)`.
			assertEquals(25,grid().getChildren().stream().filter(n->n instanceof Button).count());
			// Index 2 is the end time of period 5; untouched times read 00:00.
			assertEquals("00:00",periodTime(5,2).getText());
			assertEquals("",cell(5,5).getText());
		});
	}

	@Test
	void cellDialogFillsTheClickedCellAndCancelChangesNothing() throws Throwable
	{
		fx(()->
		{
			// 火 is column 2 and the fourth period row 4.
			Button tuesday4=cell(2,4);
			tuesday4.fire();
			Scene s=dialog("時間割の設定");
			fields(s).get(0).setText("数学");
			// Cancel must leave the text empty and the background unset.
			press(s,"cancel_bt");
			assertEquals("",tuesday4.getText());
			assertNull(tuesday4.getBackground());

			// Colour index 2 selects the third radio button, whose fill is expected to be
			// rgb(156,255,156).
			setCell(tuesday4,"数学","A101",2);
			assertEquals("数学\nA101",tuesday4.getText());
			assertEquals(Color.rgb(156,255,156),tuesday4.getBackground().getFills().get(0).getFill());
			// Checks the swapped position stays empty, so column and row are not mixed up.
			assertEquals("",cell(4,2).getText());
		});
	}

	@Test
	void deleteEmptiesTheCell() throws Throwable
	{
		fx(()->
		{
			Button c=cell(3,1);
			setCell(c,"英語","B2",0);
			c.fire();
			press(dialog("時間割の設定"),"delete_bt");
			assertEquals("",c.getText());
			assertNull(c.getBackground());
		});
	}

	@Test
	void nameDialogSetsTitleAndCancelKeepsIt() throws Throwable
	{
		fx(()->
		{
			Label title=(Label)root.getChildren().get(1);
			rename("前期");
			assertEquals("前期",title.getText());
			menuItem("name").fire();
			Scene s=dialog("時間割の名前変更");
			fields(s).get(0).setText("後期");
			press(s,"cancel_bt");
			assertEquals("前期",title.getText());
		});
	}

	@Test
	void timeDialogWritesPaddedTimesOfChosenPeriod() throws Throwable
	{
		fx(()->
		{
			// 8 and 5 become 08:05: hours and minutes are each padded to two digits, and only row
			// 3 changes.
			setTimes("time_3","8","5","9","35");
			assertEquals("08:05",periodTime(3,0).getText());
			assertEquals("09:35",periodTime(3,2).getText());
			assertEquals("00:00",periodTime(1,0).getText());
		});
	}

	@Test
	void timeFieldThatIsNotANumberLeavesBothLabels() throws Throwable
	{
		fx(()->
		{
			setTimes("time_2","10","40","12","10");
			// 半 is not a number, so neither label changes, even though the start fields are valid.
			setTimes("time_2","13","00","14","半");
			assertEquals("10:40",periodTime(2,0).getText());
			assertEquals("12:10",periodTime(2,2).getText());
		});
	}

	@Test
	void pictureChosenInFileChooserShowsBehindGrid() throws Throwable
	{
		File picture=dir.resolve("bg.png").toFile();
		ImageIO.write(new BufferedImage(40,30,BufferedImage.TYPE_INT_RGB),"png",picture);
		// Not wrapped in `fx`, because the file chooser blocks this FX action until it closes;
		// waiting here would stop the test thread from reaching `choose`.
		Platform.runLater(()->menuItem("set_image").fire());
		choose("画像ファイルの選択",picture);
		// Runs after the chooser closed, so the menu action has set the background by now.
		fx(()->
		{
			Image img=root.getBackground().getImages().get(0).getImage();
			assertFalse(img.isError());
			assertEquals(40,img.getWidth());
		});
	}

	@Test
	void removingThePictureBringsBackTheDarkFill() throws Throwable
	{
		fx(()->
		{
			Image img=new Image(getClass().getResource("/edit.png").toString());
			// Sets an image directly so removing it needs no file chooser.
			root.setBackground(new Background(new BackgroundImage(img,null,null,null,null)));
			menuItem("delete_image").fire();
			assertTrue(root.getBackground().getImages().isEmpty());
			assertEquals(Color.rgb(32,32,32),root.getBackground().getFills().get(0).getFill());
		});
	}

	@Test
	void clearAllEmptiesCellsButKeepsTimesAndTitle() throws Throwable
	{
		fx(()->
		{
			setCell(cell(1,1),"国語","C3",1);
			setCell(cell(5,5),"理科","D4",4);
			setTimes("time_1","9","0","10","30");
			rename("前期");
			menuItem("clear").fire();
			for(Node n:grid().getChildren())
				if(n instanceof Button)
				{
					assertEquals("",((Button)n).getText());
					assertNull(((Button)n).getBackground());
				}
			assertEquals("09:00",periodTime(1,0).getText());
			assertEquals("前期",((Label)root.getChildren().get(1)).getText());
		});
	}

	@Test
	void saveShortcutWritesPngOfWholeWindow() throws Throwable
	{
		File out=dir.resolve("timetable.png").toFile();
		// The accelerator's action opens a save chooser, so it is queued without waiting for the
		// same reason as above.
		Platform.runLater(()->root.getScene().getAccelerators().get(KeyCombination.keyCombination("Ctrl+Shift+S")).run());
		choose("時間割の保存",out);
		// An empty action waits until the FX thread has handled everything queued before it, so
		// the PNG is written before it is read.
		fx(()->{});
		BufferedImage saved=ImageIO.read(out);
		// The saved image matches the root's size, truncated to whole pixels.
		assertEquals((int)root.getWidth(),saved.getWidth());
		assertEquals((int)root.getHeight(),saved.getHeight());
	}

	@Test
	void quitShortcutClosesMainWindow() throws Throwable
	{
		fx(()->
		{
			Stage main=window("時間割アプリ");
			// Runs the accelerator's action directly, without a key event.
			main.getScene().getAccelerators().get(KeyCombination.keyCombination("Ctrl+Q")).run();
			assertFalse(main.isShowing());
		});
	}

	/**
	 * Must not be called on the FX thread: the queued action would wait behind the caller and the
	 * 30-second wait would time out.
	 */
	static void fx(FxAction action) throws Throwable
	{
		CompletableFuture<Void> done=new CompletableFuture<>();
		Platform.runLater(()->
		{
			try
			{
				action.run();
				done.complete(null);
			}catch(Throwable t)
			{
				done.completeExceptionally(t);
			}
		});
		try
		{
			done.get(30,TimeUnit.SECONDS);
		}catch(ExecutionException e)
		{
			// Unwraps the failure so an assertion error from the FX thread shows up as itself.
			throw e.getCause();
		}
	}

	/** Types the path into the GTK file chooser with this title, presses Return and waits for it to close. */
	static void choose(String title,File file) throws Exception
	{
		for(int tries=0;tries<5;tries++)
		{
			// `--sync` waits until a visible window with this title exists; when several match,
			// the first id is used.
			String w=xdotool("search","--sync","--onlyvisible","--name",title).trim().split("\n")[0];
			xdotool("windowfocus","--sync",w);
			// The pauses give the dialog time to take focus and the typed text time to arrive
			// before Return.
			Thread.sleep(1000);
			// Selects any text already in the field so the typed path replaces it.
			xdotool("key","--window",w,"ctrl+a");
			xdotool("type","--window",w,file.getAbsolutePath());
			Thread.sleep(500);
			xdotool("key","--window",w,"Return");
			// Waits up to 50 × 100 ms for the dialog to close; if it is still shown, the whole
			// sequence is retried, at most five times in all, and after that the method returns
			// and the test's later checks fail.
			for(int i=0;i<50;i++)
			{
				if(xdotool("search","--onlyvisible","--name",title).isBlank())
					return;
				Thread.sleep(100);
			}
		}
	}

	static String xdotool(String... args) throws Exception
	{
		List<String> cmd=new ArrayList<>(List.of(args));
		cmd.add(0,"xdotool");
		Process p=new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Fails the test after 30 seconds, naming the subcommand; the output, with stderr merged
		// into it, is read after the process exits.
		assertTrue(p.waitFor(30,TimeUnit.SECONDS),"xdotool "+args[0]);
		return new String(p.getInputStream().readAllBytes());
	}

	static Stage window(String title)
	{
		// Only showing stages with exactly this title count; `NoSuchElementException` means the
		// dialog did not open.
		return (Stage)Window.getWindows().stream().filter(w->w instanceof Stage&&w.isShowing()&&title.equals(((Stage)w).getTitle())).findFirst().orElseThrow();
	}

	static Scene dialog(String title)
	{
		return window(title).getScene();
	}

	static void press(Scene s,String id)
	{
		((Button)s.lookup("#"+id)).fire();
	}

	static List<TextField> fields(Scene s)
	{
		List<TextField> list=new ArrayList<>();
		// Fields come in the order the lookup finds them; `setCell` uses index 0 as the subject
		// and 1 as the room.
		s.getRoot().lookupAll(".text-field").forEach(n->list.add((TextField)n));
		return list;
	}

	GridPane grid()
	{
		return (GridPane)root.getChildren().get(2);
	}

	Button cell(int column,int row)
	{
		return (Button)grid().getChildren().stream().filter(n->n instanceof Button&&GridPane.getColumnIndex(n)==column&&GridPane.getRowIndex(n)==row).findFirst().orElseThrow();
	}

	/** index 0 is the start time and 2 the end time of the period shown in this row. */
	Label periodTime(int row,int index)
	{
		// Takes the first `VBox` in the row; its child 0 is the start time and child 2 the end
		// time.
		VBox box=(VBox)grid().getChildren().stream().filter(n->n instanceof VBox&&GridPane.getRowIndex(n)==row).findFirst().orElseThrow();
		return (Label)box.getChildren().get(index);
	}

	MenuBar menuBar()
	{
		return (MenuBar)((BorderPane)root.getChildren().get(0)).getTop();
	}

	MenuItem menuItem(String id)
	{
		// A `Menu` is a `MenuItem`, so the menus go into the same list that `find` searches depth
		// first; null means no item has this id.
		return find(new ArrayList<>(menuBar().getMenus()),id);
	}

	static MenuItem find(List<MenuItem> items,String id)
	{
		for(MenuItem i:items)
		{
			if(id.equals(i.getId()))
				return i;
			MenuItem found=i instanceof Menu?find(((Menu)i).getItems(),id):null;
			if(found!=null)
				return found;
		}
		return null;
	}

	void setCell(Button cell,String subject,String room,int color)
	{
		cell.fire();
		Scene s=dialog("時間割の設定");
		List<TextField> f=fields(s);
		f.get(0).setText(subject);
		f.get(1).setText(room);
		((RadioButton)new ArrayList<>(s.getRoot().lookupAll(".radio-button")).get(color)).setSelected(true);
		press(s,"ok_bt");
	}

	void rename(String name)
	{
		menuItem("name").fire();
		Scene s=dialog("時間割の名前変更");
		fields(s).get(0).setText(name);
		press(s,"ok_bt");
	}

	void setTimes(String id,String... values)
	{
		// The id chooses the period, as `time_3` sets row 3.
		menuItem(id).fire();
		Scene s=dialog("授業時間の設定");
		List<TextField> f=fields(s);
		// Start hour, start minute, end hour, end minute, so 8, 5, 9, 35 gives 08:05 to 09:35.
		for(int i=0;i<4;i++)
			f.get(i).setText(values[i]);
		press(s,"ok_bt");
	}
}
