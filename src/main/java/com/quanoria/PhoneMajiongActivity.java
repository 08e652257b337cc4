/*
 * Runs the lobby and game-server session for a landscape game: it parses raw packets from the
 * socket into a reused NetMessage, updates the shared Player, and passes UI work to the UI thread
 * as numbered messages on the static handler. onCreate must run first. It computes the screen
 * scale factors, reads the login extras, creates the handler, room lists and watchdog, starts the
 * worker threads and builds every popup, all of which later methods use without checking.
 * clientState selects the routing: commands this class does not handle are passed to GameView only
 * while the value is 60. backToHall sets it back to 50. The GameCallback methods let the game view
 * send packets, play sounds, toggle popups and post handler messages through this activity.
 */
package com.quanoria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.RoomAdapter;
import com.data.NetMessage;
import com.data.RoomInfo;
import com.data.SoundSettings;
import com.item.ItemPopup;
import com.model.Player;
import com.model.RoomList;
import com.net.ConnectionListener;
import com.net.SocketConnection;
import com.popups.ExchangePopup;
import com.popups.InfoPopup;
import com.popups.MatchPricePool;
import com.popups.MenuPopup;
import com.popups.NoticePopup;
import com.popups.StorePopup;
import com.prefs.PrefsStore;
import com.protocol.RequestBuilder;
import com.stats.StatsAgent;
import com.tip.TipDialog;
import com.umeng.analytics.MobclickAgent;
import com.util.ByteUtils;
import com.util.ConstVar;
import com.util.Hasher;
import com.util.Logger;
import com.util.SoundManager;
import com.util.TimerListener;
import com.util.Watchdog;

/**
 * Acts as the listener for the socket (ConnectionListener), for both Watchdog instances
 * (TimerListener) and for the game view (GameCallback). Most callbacks either send bytes through
 * sendBytes or post a numbered Message on the static handler, so the UI changes happen on the main
 * thread.
 */
public class PhoneMajiongActivity extends Activity implements ConnectionListener, TimerListener, GameCallback
{
	/**
	 * Read from the "rember" intent extra. After a successful login the password is blanked before
	 * saving when this is false and tryAccountFlag is not '1'.
	 */
	boolean rememberPassword;

	Button musicButton;
	RelativeLayout hallLayout;

	/**
	 * Static, so every instance shares one handler. onCreate replaces it with a new HallHandler,
	 * MyApp, TipDialog, ItemPopup and the popup singletons receive it, and onDestroy sets it to
	 * null.
	 */
	static Handler handler;
	
	TextView roomNameText;
	ImageView roomImage;
	ListView roomList;

	AnimationDrawable waitAnimation;

	ImageView hallTitleImage;
	ImageView hallAccountImage;
	TextView hallAccountText;
	ImageView hallMoneyImage;
	TextView hallMoneyText;
	ImageButton shopButton;
	ImageButton safeBoxButton;
	ImageButton exchangeButton;
	ImageButton extendButton;
	ImageButton feedbackButton;
	ImageButton hallButton;
	ImageButton switchAccountButton;
	
	
	PopupWindow settingsPopup;
	// 系统设置Popupwindow
	private SeekBar volumeSeekBar;
	ImageView bgMusicToggle;
	ImageView bgEffectToggle;
	
	/**
	 * Filled from the "username" and "userpwd" extras in onCreate. Both are saved to preferences
	 * on a successful login and cleared to null in onDestroy.
	 */
	String userName = "";
	String userPassword = "";
	/**
	 * Holds the platform device id after Hasher.hash has been applied to it twice. The raw id is
	 * never stored in a field.
	 */
	String deviceId = "";
	
	MyApp myApp;
	/**
	 * Created on demand by dealMessage if it is still null, so after the first parsed packet the
	 * switch branches can use it without a check. onDestroy clears it.
	 */
	public Player player;
	/**
	 * Reused for every packet: dealMessage overwrites its fields in place instead of allocating a
	 * new one, so anything that keeps a reference sees the next packet's values.
	 */
	NetMessage receivedMessage;
	GameView gameView;
	SoundManager soundManager;
	/**
	 * Set to false in onDestroy. The shown code does not read it.
	 */
	boolean running = true;
	/**
	 * Created in onCreate with this activity as its listener. The replies to commands 833, 836,
	 * 838 and 840, and every nonzero event step, call reset and zero its count.
	 */
	Watchdog netHelper;
	/**
	 * Created lazily on the first successful login reply and started once. The null check stops
	 * later logins from starting a second one, and onDestroy stops it through its running flag.
	 */
	Watchdog heartbeatHelper;

    private View settingsView = null;
    ProgressDialog progressDialog;
    String pendingCount;
    String pendingTextB;
	String pendingFlagA;
	String pendingFlagB;
	private int pendingCountValue = 0;
	private boolean pendingFlagAValue = false;
	private boolean pendingFlagBValue = false;
	String pendingTextA;
	
    boolean hallCoinsFetched = false;
    private boolean extraFlag = false;
    /**
     * Stays '\0' unless the "tryaccount" char extra is present. A value of '1' keeps the password
     * when credentials are saved, and the back key then offers the modify prompt in place of the
     * exit dialog.
     */
    char tryAccountFlag = '\0';
	/**
	 * When true, onDestroy ends the process with System.exit(0) after releasing everything.
	 */
	boolean exitOnDestroy = false;
	
	SocketConnection socketConnection;

	boolean firstHallShow=true;
	/**
	 * The two arrays are indexed in parallel by day (0 to 4). Each pairs the drawable for a day
	 * with its "no" variant.
	 */
	int[] oneToFiveDayIcons = {R.drawable.oneday,R.drawable.twoday,
			R.drawable.threeday,R.drawable.fourday,R.drawable.fiveday};
	int[] noOneToFiveDayIcons = {R.drawable.nooneday,R.drawable.notwoday,
			R.drawable.nothreeday,R.drawable.nofourday,R.drawable.nofiveday};
	/**
	 * showScores reads 16 entries. Entries 0 to 3 must start with a colour flag character, '0' or
	 * '1', which is stripped before display.
	 */
	StringBuffer[] scoreStrings;
	private Thread rewardThread;
	private Thread pollThread;
	private ScrollView scoreScroll;
	private ImageButton scoreCloseButton;
	/**
	 * Sixteen score views laid out in onCreate as four rows (head, content, final, end) of four
	 * columns. Index i + 4k is column i of row k.
	 */
	private TextView[] scoreTexts = new TextView[16];
	private View scoreView = null;
	PopupWindow scorePopup;
	PopupWindow tuiguangPopup;
	View tuiguangView = null;
	private ImageView tuiguangButton;
	private ImageView tuiguangQrCode;
	private ImageView tuiguangQrCodeSecond;
	private ImageView tuiguangTitleImage;
	private ImageButton tuiguangInfoButton;
	private ImageButton tuiguangCloseButton;	
	
	/**
	 * Stamped just before RewardThread starts after a successful payment, so the thread can
	 * measure how long it has been waiting.
	 */
	long rewardStartTime;

	byte popupKind;
	ItemPopup itemPopup;
	TipDialog tipDialog;
	AlertDialog alertDialog;
	
	/**
	 * Updated for every packet dealMessage parses, including packets whose separator check fails.
	 */
	long lastMessageTime;
	/**
	 * 50 while in the hall and 60 once command 838 succeeds. The back key, confirmExitGame,
	 * onEventStep and the default packet route all branch on it.
	 */
	byte clientState = 50;
	
	/**
	 * Set by command 849 with valueA 5, according to whether data[8] is 1.
	 */
	public boolean coinEnough = false;

	/**
	 * Three independent room lists, each wrapped by its own adapter in showHall. handleRoomInfo
	 * only fills the primary list.
	 */
	RoomList roomListPrimary;
	RoomList roomListSecondary;
	RoomList roomListTertiary;

	RoomAdapter primaryRoomAdapter;
	RoomAdapter secondaryRoomAdapter;
	RoomAdapter tertiaryRoomAdapter;	
	
    /**
     * Cleared by command 854 with valueA 1, at the same time coinAmount is set and handler message
     * 220 is posted.
     */
    boolean hallActive = true;
    int rewardTimeoutValue = 60000;
    long coinAmount;

	/**
	 * The kind value for which showMessage shows a short toast instead of an alert dialog.
	 */
	final static byte IDD_ABOUT = 0;

    /**
     * Starts ModifyActivity with the user name, the nickname and the password without its first
     * character, stored under an empty-string key. userPassword must be non-empty, because
     * substring(1) of an empty string throws. FLAG_ACTIVITY_CLEAR_TOP removes any activities above
     * an existing instance.
     */
    void startModifyActivity()
    {
    	Intent intent = new Intent();
    	intent.putExtra("name", userName);
    	intent.putExtra("nickname", player.nickname);
    	intent.putExtra("", userPassword.substring(1));
    	intent.setClass(getApplicationContext(), ModifyActivity.class);
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(intent);
    }
    
	/**
	 * Appends room records from a packet to the primary list. valueA is the record count, valueB
	 * the game id and valueC the number of pages still to come. Records whose name is already in
	 * the list are skipped, so a list that is resent does not create duplicates. The adapter is
	 * only told to refresh, through handler message 130, when valueC is 0.
	 */
	private void handleRoomInfo(NetMessage msg)
	{
		Logger.log("in DealRoomInfoMsg!");
		
		// Receiving a room reply counts as server activity, so the watchdog is reset before
		// parsing.
		if(this.netHelper != null)
		{
			Logger.log("DealRoomInfoMsg");
			this.netHelper.reset();
			this.netHelper.count = 0;
		}
		
		short roomCount = (short) msg.valueA;
		short gameId = (short)msg.valueB;
		short num = (short) msg.valueC;
		
		RoomInfo info = null;
		Logger.log("roomNum = " + roomCount + "gameId = " + gameId + "valueB = " + msg.valueB + "num = " + num);
		// Only game id 17 is accepted; any other id is logged and its records are ignored.
		if(17 == gameId)
		{
			if(this.roomListPrimary.rooms != null)
			{
				for(byte count = 0;count < this.roomListPrimary.rooms.size(); count++)
				{
					Logger.log("" + count + " roomInfo = " + this.roomListPrimary.rooms.get(count).name);
				}
			}
			
			// 每个房间记录占28字节: 16字节名称, 后接三个int
			for( int i = 0; i < roomCount; i++)
			{
				// Record i starts at byte i*28. For example, record 2 has its name at bytes 56 to
				// 71, roomId at 72, minCoin at 76 and baseCoin at 80.
				info = new RoomInfo();
				
				info.name = ByteUtils.readString(msg.data, i*28+0, 16);
				Logger.log("roomName = " + info.name);
				info.roomId = ByteUtils.getInt(msg.data, i*28+16);
				info.minCoin = ByteUtils.getInt(msg.data, i*28+20);
				info.baseCoin = ByteUtils.getInt(msg.data, i*28+24);
				
				// Linear search by exact name (compareTo equal to 0). If the loop finishes without
				// breaking, index equals the list size, which means no match was found.
				if(this.roomListPrimary.rooms.size() > 0)
				{
					byte index = 0;

					for(index = 0; index < this.roomListPrimary.rooms.size(); index ++)
					{
						if(this.roomListPrimary.rooms.get(index).name.compareTo(info.name) == 0)
						{
							break;
						}
					}
					
					// The room is appended and the count is raised only when no existing room has
					// the same name. This keeps count equal to the number of distinct rooms added.
					if(index == this.roomListPrimary.rooms.size())
					{
						this.roomListPrimary.rooms.add(info);
						
						this.roomListPrimary.count ++;
					}
				}
				else
				{
					this.roomListPrimary.rooms.add(info);
					this.roomListPrimary.count ++;
				}
			}
			
			// A valueC of 0 marks the last page, so the list is refreshed once after all pages
			// have arrived rather than once per page.
			if(this.primaryRoomAdapter != null && 0 == num )
			{
				handler.sendEmptyMessage(130);
			}
		}
		else
		{
			Logger.log("err gameid");
		}
	}

	/**
	 * Decodes one raw packet into receivedMessage, records the arrival time and the message index
	 * on the Player, and then acts on the command. Lobby commands are handled here and turned into
	 * handler messages. Any other command goes to GameView while clientState is 60. Every
	 * exception, including a packet that is too short, is caught and logged, so a bad packet is
	 * dropped rather than stopping the caller.
	 */
	void dealMessage(byte[] data)
	{
		try
		{
			NetMessage msg = receivedMessage;
			if(msg == null)
			{
				msg = new NetMessage();
			}
			Logger.log("data_length = " + data.length);
			
			// 消息头: 区分符, 命令, 四个字节字段, valueA, valueB, 然后是数据区及尾部字段
			msg.padding = ByteUtils.readShort(data, 0);
			msg.cmd = ByteUtils.readShort(data, 2);
			msg.flagA = data[4];
			msg.flagB = data[5];
			msg.seat = data[6];
			msg.flagC = data[7];
			msg.valueA = ByteUtils.readInt(data, 8);
			msg.valueB = ByteUtils.readInt(data, 12);
			ByteUtils.copyBytes(data, 16, msg.data, 0, msg.data.length);
			// The fields after the data area are placed relative to its length N. For N = 200,
			// valueC is at 216, index at 220, extraShort at 222, extraIntA at 224 and extraIntB at
			// 228, so the packet needs at least 232 bytes.
			short offset = (short)(msg.data.length + 16);
			msg.valueC = ByteUtils.readInt(data, offset);
			offset = (short)(offset + 4);
			// index is read with getShort while padding and extraShort use readShort; the log line
			// prints getShort twice for comparison.
			msg.index = ByteUtils.getShort(data, offset);
			Logger.log("msg.index = " + msg.index + "msg.index2 = " + ByteUtils.getShort(data, offset));
			offset = (short)(offset + 2);
			msg.extraShort = ByteUtils.readShort(data, offset);
			offset = (short)(offset + 2);
			msg.extraIntA = ByteUtils.readInt(data, offset);
			msg.extraIntB = ByteUtils.readInt(data, offset + 4);
			Logger.log(" cmd = " + msg.cmd + " seat = " + msg.seat + " valueA = " + msg.valueA + " valueB = " + msg.valueB);
			
			receivedMessage = msg;
			short cmd = receivedMessage.cmd;
			short padding = receivedMessage.padding;
			// A separator other than -1 is only logged; the packet is still dispatched below.
			if(-1 != padding)
			{
				Logger.log("严重错误  消息区分符不对! cmd = 0x" + Integer.toHexString(cmd)
						+ " padding = 0x" + Integer.toHexString(padding) + "index = " + receivedMessage.index);
			}
			
			lastMessageTime = System.currentTimeMillis();
			
			// Every packet's index overwrites player.index, so onReconnect can later report the
			// last index received. The Player is created here if needed, which means it is
			// non-null in every branch below.
			if(player != null)
			{
				player.index = receivedMessage.index;
			}
			else
			{
				player = new Player();
				player.index = receivedMessage.index;
			}
			
			Logger.log("" + cmd + "player.index = " + player.index);
			Logger.log("" + cmd + "player.index = " + player.index
					+ "  msgRec.valueA =  " + receivedMessage.valueA + "  msgRec.valueB =  " + receivedMessage.valueB
					+ "  msgRec.index =  " + receivedMessage.index);
			
			switch(cmd)
			{
				// Command 771 only logs, with valueA 1 and 2 taking separate log paths; nothing
				// else changes.
				case 771:
				{
					if(1 == msg.valueA)
					{
						Logger.log("");
						break;
					}
					if(2 == msg.valueA)
					{
						Logger.log("");
						break;
					}
					Logger.log("");
				}
				break;
				
				// On valueA 1 it records uid from valueB, token from data 0 to 3, a 32-byte
				// nickname at 32, the coin long at 64 and the level byte at 85. Nonzero bytes at
				// 100 and 101 turn on the two ConstVar feature flags. This code only ever sets
				// them to true. Any other valueA is treated as failure and its text is posted as
				// message 122.
				case 833:
				{
					if(netHelper != null)
					{
						netHelper.reset();
						netHelper.count = 0;
					}
					if(1 == msg.valueA)
					{
						Logger.log("");
						if(player == null)
						{
							player = new Player();
						}
						MobclickAgent.onEvent(this, "login");
						player.loginState = 1;
						player.uid = msg.valueB;
						Logger.log("player.uid = " + player.uid);
						player.token = ByteUtils.getInt(msg.data, 0);
						Logger.log("token received");
						player.nickname = ByteUtils.readString(msg.data, 32, 32);
						player.coin = ByteUtils.getLong(msg.data, 64);
						player.userName = userName;
						player.level = msg.data[85];
						if(msg.data[100] != 0)
						{
							ConstVar.exchangeEnabled = true;
						}
						if(msg.data[101] != 0)
						{
							ConstVar.extraEnabled = true;
						}
						StatsAgent.getInstance().setCoin(player.coin);
						StatsAgent.getInstance().onEvent("login");
						
						// The heartbeat watchdog is started only by the first successful login,
						// since later logins find it non-null.
						if(heartbeatHelper == null)
						{
							heartbeatHelper = new Watchdog();
							heartbeatHelper.setListener(this);
							heartbeatHelper.running = true;
							heartbeatHelper.start();
						}
						
						PrefsStore prefs = new PrefsStore(this);
						// The password is kept for saving only for a try account or when remember
						// is set. Otherwise an empty password is written, so the next start has
						// none to reuse.
						if(tryAccountFlag != '1' && !rememberPassword)
						{
							userPassword = "";
						}
						// The account is saved as a user-name/password pair in "uInfo", and
						// "lastname" records which account was last used.
						prefs.save(userName, userPassword, "uInfo");
						prefs.save("lastname", userName, "uInfo");
						Logger.log("");
						handler.sendEmptyMessage(2);
						break;
					}
					
					// Failure text is read as a terminated string of at most 64 bytes from the
					// start of the data area, and then sent as message 122 with arg2 1.
					Logger.log("" + ByteUtils.readString(msg.data, 0, ByteUtils.stringLength(msg.data, 0, 64)));
					Message message = new Message();
					message.what = 122;
					message.arg2 = 1;
					message.obj = ByteUtils.readString(msg.data, 0, ByteUtils.stringLength(msg.data, 0, 64));
					handler.sendMessage(message);
				}
				break;
				
				case 836:
					handleRoomInfo(receivedMessage);
					break;
					
				// Reconnect reply. valueA 1 restores uid, token and login state and posts message
				// 122 with arg2 0 and empty text. valueA 2 posts the server text with arg2 1. Any
				// other value only logs. The last index at data 4 and 5 is logged but not applied.
				case 837:
				{
					Message message = new Message();
					if(1 == msg.valueA)
					{
						Logger.log("DealReconnectMsg  1 收到重连成功返回指令！");
						player.uid = msg.valueB;
						player.token = ByteUtils.getInt(msg.data, 0);
						player.loginState = 1;
						short lastIndex = ByteUtils.getShort(msg.data, 4);
						message.what = 122;
						message.arg2 = 0;
						message.obj = "";
						handler.sendMessage(message);
						Logger.log("last_index = " + lastIndex + "ConstVar.msg_index = " + ConstVar.msg_index);
						break;
					}
					if(2 == msg.valueA)
					{
						Logger.log("DealReconnectMsg2  重连失败");
						message.what = 122;
						message.arg2 = 1;
						message.obj = "" + ByteUtils.readString(msg.data, 0, ByteUtils.stringLength(msg.data, 0, 64));
						handler.sendMessage(message);
						break;
					}
					Logger.log("");
				}
				break;
				
				// Room-entry reply, ignored once clientState is already 60. On valueA 1 it
				// switches to 60, posts message 1 and starts the game music. Any other value posts
				// the server text as message 122 with arg2 0.
				case 838:
				{
					if(netHelper != null)
					{
						netHelper.reset();
						netHelper.count = 0;
					}
					if(60 != clientState)
					{
						Logger.log("msg.valueA ==== " + msg.valueA);
						if(1 == msg.valueA)
						{
							if(clientState != 60)
							{
								MobclickAgent.onEvent(this, "game");
								clientState = 60;
								Logger.log("msg.ValueB = " + msg.valueB);
								handler.sendEmptyMessage(1);
								soundManager.playMusic(R.raw.game, true);
							}
							break;
						}
						Message message = new Message();
						message.what = 122;
						message.arg2 = 0;
						message.obj = ByteUtils.readString(msg.data, 0, ByteUtils.stringLength(msg.data, 0, 64));
						handler.sendMessage(message);
						Logger.log("" + ByteUtils.readString(msg.data, 0, ByteUtils.stringLength(msg.data, 0, 64)));
					}
				}
				break;
				
				// These commands are consumed without action. 839 is also the command
				// sendKeepAlive sends.
				case 839:
				case 848:
				case 869:
					break;
					
				// Resets the watchdog and posts up to 100 bytes of text as message 140.
				case 840:
				{
					if(netHelper != null)
					{
						netHelper.reset();
						netHelper.count = 0;
					}
					String text = ByteUtils.readString(msg.data, 0, ByteUtils.stringLength(msg.data, 0, 100));
					Logger.log("" + text);
					Message message = new Message();
					message.what = 140;
					message.obj = text;
					handler.sendMessage(message);
				}
				break;
				
				// Coin and token updates chosen by valueA. 1 and 3 read the coin long from data 0,
				// 2 changes nothing, 4 takes the token from valueB, and 5 sets bonusCoin and
				// coinEnough from the flag in data[8] and updates tipDialog if it exists. Whatever
				// valueA is, a nonzero valueB is then posted as message 150.
				case 849:
				{
					Logger.log("ShowGetCoin valueA = " + msg.valueA + "valueB = " + msg.valueB + " coin = "
							+ ByteUtils.getLong(msg.data, 0));
					if(1 == msg.valueA)
					{
						if(player != null)
						{
							player.coin = ByteUtils.getLong(msg.data, 0);
						}
					}
					else if(2 != msg.valueA)
					{
						if(3 == msg.valueA)
						{
							player.coin = ByteUtils.getLong(msg.data, 0);
						}
						else if(4 == msg.valueA)
						{
							player.token = msg.valueB;
						}
						else if(5 == msg.valueA)
						{
							Logger.log("ShowGetCoin=" + msg.data[8]);
							// Flag 1 passes the bonus amount to the tip dialog with kind 1; any
							// other flag clears coinEnough and passes kind 0 with amount 0.
							if(msg.data[8] == 1)
							{
								player.bonusCoin = ByteUtils.getLong(msg.data, 0);
								coinEnough = true;
								if(tipDialog != null)
								{
									tipDialog.update((byte)1, player.bonusCoin);
								}
							}
							else
							{
								coinEnough = false;
								if(tipDialog != null)
								{
									tipDialog.update((byte)0, 0L);
								}
							}
						}
					}
					if(msg.valueB != 0)
					{
						Message message = new Message();
						message.what = 150;
						message.arg1 = msg.valueB;
						handler.sendMessage(message);
					}
				}
				break;
				
				// Passed straight to the handler as message 1002, with valueB as arg1 and valueA
				// as arg2. Text (at most 99 bytes) is attached only when valueB is 2; otherwise
				// obj stays null.
				case 850:
				{
					Message message = new Message();
					message.what = 1002;
					message.arg1 = msg.valueB;
					message.arg2 = msg.valueA;
					if(msg.valueB == 2)
					{
						message.obj = ByteUtils.readString(msg.data, 0, ByteUtils.stringLength(msg.data, 0, 99));
					}
					handler.sendMessage(message);
				}
				break;
				
				// Only valueA 1 has an effect: it leaves hallActive false, stores the coin amount
				// from data 0 and posts message 220.
				case 854:
				{
					if(1 == msg.valueA)
					{
						hallActive = false;
						coinAmount = ByteUtils.getLong(msg.data, 0);
						handler.sendEmptyMessage(220);
					}
				}
				break;
				
				// Any other command belongs to the game view. In state 60 this thread polls every
				// 50 ms until gameView is set, so early packets wait instead of being lost. In
				// state 50 they are only logged.
				default:
				{
					if(receivedMessage.index <= 0)
					{
						Logger.log("" + receivedMessage.index);
					}
					Logger.log("clientState = " + clientState + "GameView = " + gameView);
					// 等待游戏界面创建后再转交消息
					while(60 == clientState && gameView == null)
					{
						Thread.sleep(50L);
					}
					if(60 == clientState)
					{
						gameView.dealMessage(receivedMessage);
					}
				}
				break;
			}
		}
		catch(Exception e)
		{
			Logger.log("Exception in phoneMajiongActivity dealmsg err:" + e.toString() + " msgRec.cmd "
					+ receivedMessage.cmd);
		}
	}

	/**
	 * Yes/no dialog whose title and button labels are empty strings. The two listeners receive
	 * this activity so they can act on the choice.
	 */
	void showChoiceDialog(String message)
	{
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage(message)
		.setNegativeButton("", new ChoiceNegativeListener(this))
		.setPositiveButton("", new ChoicePositiveListener(this))
		.show();
	}

	/**
	 * Only one progress dialog exists at a time: any current one is cancelled and dismissed before
	 * the replacement is shown. Touches outside it do not cancel it.
	 */
	void showProgress(String message)
	{
		if(progressDialog != null)
		{
			progressDialog.cancel();
			progressDialog.dismiss();
			progressDialog = null;
		}
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		
	}

	/**
	 * Switches the content view to the hall layout, which is inflated once and reused. The first
	 * call also binds and scales every hall control and starts the one-time sign-in fetch. Every
	 * call refreshes the nickname and coin text, so player must be non-null, and the first call
	 * must have bound those views.
	 */
	void showHall()
	{
		Logger.log("Control->showHall0");
		if(hallLayout == null)
		{
			Logger.log("Control->showHall1");
			hallLayout = (RelativeLayout)getLayoutInflater().inflate(R.layout.hall, null);
		}
		Logger.log("Control->showHall2");
		setContentView(hallLayout);
		Logger.log("Control->showHall3");
		// Listener wiring and resizing happen only once. Later calls reuse the same view objects,
		// which keep their listeners and layout parameters.
		if(firstHallShow)
		{
			firstHallShow = false;
			Logger.log("Control->showHall4");
			try
			{
				hallTitleImage = findViewById(R.id.imgTitle);
				hallAccountImage = findViewById(R.id.imgAccount);
				hallAccountText = findViewById(R.id.textAccount);
				hallMoneyImage = findViewById(R.id.imgMoney);
				hallMoneyText = findViewById(R.id.textMoney);
				hallButton = findViewById(R.id.hall_button);
				hallButton.setVisibility(View.INVISIBLE);
				roomNameText = findViewById(R.id.textRoom);
				roomImage = findViewById(R.id.imgRoom);
				roomImage.setOnClickListener(new RoomImageClickListener(this));
				roomList = findViewById(R.id.roomList);
				
				// Each adapter wraps the list object of its RoomList directly, so handleRoomInfo
				// appending to roomListPrimary.rooms is enough before the refresh message.
				if(primaryRoomAdapter == null)
				{
					primaryRoomAdapter = new RoomAdapter(getApplicationContext(), roomListPrimary.rooms);
				}
				if(secondaryRoomAdapter == null)
				{
					secondaryRoomAdapter = new RoomAdapter(getApplicationContext(), roomListSecondary.rooms);
				}
				if(tertiaryRoomAdapter == null)
				{
					tertiaryRoomAdapter = new RoomAdapter(getApplicationContext(), roomListTertiary.rooms);
				}
				roomList.setOnItemClickListener(new RoomItemClickListener(this));
				
				switchAccountButton = findViewById(R.id.qiehuanzhanghao);
				switchAccountButton.setOnClickListener(new SwitchAccountClickListener(this));
				shopButton = findViewById(R.id.shangcheng);
				shopButton.setOnClickListener(new ShopClickListener(this));
				exchangeButton = findViewById(R.id.duihuanbn);
				// When exchange is disabled the button stays in the layout but is hidden and gets
				// no listener.
				if(ConstVar.exchangeEnabled)
				{
					exchangeButton.setOnClickListener(new ExchangeClickListener(this));
				}
				else
				{
					exchangeButton.setVisibility(View.INVISIBLE);
				}
				safeBoxButton = findViewById(R.id.safeboxButton);
				safeBoxButton.setOnClickListener(new SafeBoxClickListener(this));
				extendButton = findViewById(R.id.extendButton);
				extendButton.setOnClickListener(new ExtendClickListener(this));
				feedbackButton = findViewById(R.id.feedbackButton);
				feedbackButton.setOnClickListener(new FeedbackClickListener(this));
				musicButton = findViewById(R.id.musicButton);
				if(SoundSettings.musicOn)
				{
					musicButton.setBackgroundResource(R.drawable.closemusic);
				}
				else
				{
					musicButton.setBackgroundResource(R.drawable.openmusic);
				}
				musicButton.setOnClickListener(new HallMusicClickListener(this));
				roomList.setAdapter(primaryRoomAdapter);
				roomList.setVisibility(View.INVISIBLE);
				
				// Each dimension is multiplied by the scale factor set in onCreate. With scaleX
				// 1.5, a 100 px dimension becomes 150 px; the cast truncates, so 100.9 becomes
				// 100.
				Resources res = getResources();
				
				RelativeLayout.LayoutParams titleLp = (RelativeLayout.LayoutParams)hallTitleImage.getLayoutParams();
				titleLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.title_width));
				titleLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.title_height));
				
				RelativeLayout.LayoutParams accountLp = (RelativeLayout.LayoutParams)hallAccountImage.getLayoutParams();
				int accountTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.account_margintop));
				int accountLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.account_marginleft));
				accountLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.account_width));
				accountLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.account_height));
				accountLp.setMargins(accountLeft, accountTop, 0, 0);
				
				RelativeLayout.LayoutParams moneyLp = (RelativeLayout.LayoutParams)hallMoneyImage.getLayoutParams();
				int moneyTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.money_margintop));
				int moneyLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.money_marginleft));
				moneyLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.money_width));
				moneyLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.money_height));
				moneyLp.setMargins(moneyLeft, moneyTop, 0, 0);
				
				RelativeLayout.LayoutParams roomLp = (RelativeLayout.LayoutParams)roomImage.getLayoutParams();
				int roomTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.room_top));
				int roomLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.room_left));
				roomLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.room_width));
				roomLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.room_height));
				roomLp.setMargins(roomLeft, roomTop, 0, 0);
				
				RelativeLayout.LayoutParams roomNameLp = (RelativeLayout.LayoutParams)roomNameText.getLayoutParams();
				int roomNameTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.roomName_top));
				roomNameLp.setMargins((int)(ConstVar.scaleX * res.getDimension(R.dimen.roomName_left)), roomNameTop, 0, 0);
				
				RelativeLayout.LayoutParams accountTextLp = (RelativeLayout.LayoutParams)hallAccountText.getLayoutParams();
				int accountTextTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.textAccount_margintop));
				accountTextLp.setMargins((int)(ConstVar.scaleX * res.getDimension(R.dimen.textAccount_marginleft)), accountTextTop, 0, 0);
				
				RelativeLayout.LayoutParams moneyTextLp = (RelativeLayout.LayoutParams)hallMoneyText.getLayoutParams();
				int moneyTextTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.textMoney_margintop));
				moneyTextLp.setMargins((int)(ConstVar.scaleX * res.getDimension(R.dimen.textMoney_marginleft)), moneyTextTop, 0, 0);
				
				RelativeLayout.LayoutParams roomListLp = (RelativeLayout.LayoutParams)roomList.getLayoutParams();
				// The room list is not scaled by the device factors: its inflated width is
				// multiplied by 0.625 and its top margin by two thirds, so 800 becomes 500 and 90
				// becomes 60.
				roomListLp.width = (int)(0.625F * roomListLp.width);
				roomListLp.topMargin = (int)(0.6666667F * roomListLp.topMargin);
				
				RelativeLayout.LayoutParams musicLp = (RelativeLayout.LayoutParams)musicButton.getLayoutParams();
				int musicTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.music_margintop));
				int musicLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.music_marginleft));
				musicLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.music_width));
				musicLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.music_height));
				musicLp.setMargins(musicLeft, musicTop, 0, 0);
				
				// With exchange enabled the buttons use the standard left margins. Otherwise the
				// "_1" margin resources are used, which lets the visible buttons be laid out
				// without the hidden exchange button. Top margins and sizes are the same in both
				// branches.
				if(ConstVar.exchangeEnabled)
				{
					RelativeLayout.LayoutParams switchLp = (RelativeLayout.LayoutParams)switchAccountButton.getLayoutParams();
					int switchTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.qiehuanzhanghao_margintop));
					int switchLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.qiehuanzhanghao_marginleft));
					switchLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.qiehuanzhanghao_width));
					switchLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.qiehuanzhanghao_height));
					switchLp.setMargins(switchLeft, switchTop, 0, 0);
					
					RelativeLayout.LayoutParams shopLp = (RelativeLayout.LayoutParams)shopButton.getLayoutParams();
					int shopTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.shangcheng_margintop));
					int shopLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.shangcheng_marginleft));
					shopLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.shangcheng_width));
					shopLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.shangcheng_height));
					shopLp.setMargins(shopLeft, shopTop, 0, 0);
					
					RelativeLayout.LayoutParams exchangeLp = (RelativeLayout.LayoutParams)exchangeButton.getLayoutParams();
					int exchangeTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.duihuan_margintop));
					int exchangeLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.duihuan_marginleft));
					exchangeLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.duihuan_width));
					exchangeLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.duihuan_height));
					exchangeLp.setMargins(exchangeLeft, exchangeTop, 0, 0);
					
					RelativeLayout.LayoutParams safeBoxLp = (RelativeLayout.LayoutParams)safeBoxButton.getLayoutParams();
					int safeBoxTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.fudai_margintop));
					int safeBoxLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.fudai_marginleft));
					safeBoxLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.fudai_width));
					safeBoxLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.fudai_height));
					safeBoxLp.setMargins(safeBoxLeft, safeBoxTop, 0, 0);
					
					RelativeLayout.LayoutParams extendLp = (RelativeLayout.LayoutParams)extendButton.getLayoutParams();
					int extendTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.tuiguang_margintop));
					int extendLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.tuiguang_marginleft));
					extendLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.tuiguang_width));
					extendLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.tuiguang_height));
					extendLp.setMargins(extendLeft, extendTop, 0, 0);
					
					RelativeLayout.LayoutParams feedbackLp = (RelativeLayout.LayoutParams)feedbackButton.getLayoutParams();
					int feedbackTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.hall_fankui_margintop));
					int feedbackLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.hall_fankui_marginleft));
					feedbackLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.hall_fankui_width));
					feedbackLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.hall_fankui_height));
					feedbackLp.setMargins(feedbackLeft, feedbackTop, 0, 0);
				}
				else
				{
					RelativeLayout.LayoutParams switchLp = (RelativeLayout.LayoutParams)switchAccountButton.getLayoutParams();
					int switchTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.qiehuanzhanghao_margintop));
					int switchLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.qiehuanzhanghao_marginleft_1));
					switchLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.qiehuanzhanghao_width));
					switchLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.qiehuanzhanghao_height));
					switchLp.setMargins(switchLeft, switchTop, 0, 0);
					
					RelativeLayout.LayoutParams shopLp = (RelativeLayout.LayoutParams)shopButton.getLayoutParams();
					int shopTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.shangcheng_margintop));
					int shopLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.shangcheng_marginleft_1));
					shopLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.shangcheng_width));
					shopLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.shangcheng_height));
					shopLp.setMargins(shopLeft, shopTop, 0, 0);
					
					RelativeLayout.LayoutParams exchangeLp = (RelativeLayout.LayoutParams)exchangeButton.getLayoutParams();
					int exchangeTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.duihuan_margintop));
					int exchangeLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.duihuan_marginleft_1));
					exchangeLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.duihuan_width));
					exchangeLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.duihuan_height));
					exchangeLp.setMargins(exchangeLeft, exchangeTop, 0, 0);
					
					RelativeLayout.LayoutParams safeBoxLp = (RelativeLayout.LayoutParams)safeBoxButton.getLayoutParams();
					int safeBoxTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.fudai_margintop));
					int safeBoxLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.fudai_marginleft_1));
					safeBoxLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.fudai_width));
					safeBoxLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.fudai_height));
					safeBoxLp.setMargins(safeBoxLeft, safeBoxTop, 0, 0);
					
					RelativeLayout.LayoutParams extendLp = (RelativeLayout.LayoutParams)extendButton.getLayoutParams();
					int extendTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.tuiguang_margintop));
					int extendLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.tuiguang_marginleft_1));
					extendLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.tuiguang_width));
					extendLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.tuiguang_height));
					extendLp.setMargins(extendLeft, extendTop, 0, 0);
					
					RelativeLayout.LayoutParams feedbackLp = (RelativeLayout.LayoutParams)feedbackButton.getLayoutParams();
					int feedbackTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.hall_fankui_margintop));
					int feedbackLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.hall_fankui_marginleft_1));
					feedbackLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.hall_fankui_width));
					feedbackLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.hall_fankui_height));
					feedbackLp.setMargins(feedbackLeft, feedbackTop, 0, 0);
				}
				
				RelativeLayout.LayoutParams hallLp = (RelativeLayout.LayoutParams)hallButton.getLayoutParams();
				int hallTop = (int)(ConstVar.scaleY * res.getDimension(R.dimen.hall_top));
				int hallLeft = (int)(ConstVar.scaleX * res.getDimension(R.dimen.hall_left));
				hallLp.width = (int)(ConstVar.scaleX * res.getDimension(R.dimen.hall_width));
				hallLp.height = (int)(ConstVar.scaleY * res.getDimension(R.dimen.hall_height));
				hallLp.setMargins(hallLeft, hallTop, 0, 0);
			}
			catch(Exception e)
			{
				Logger.log("Exception in initHallControls:" + e.toString());
			}
			Logger.log("Control->showHall5");
			Logger.log("Control->showHall6");
			// The sign-in fetch thread is started at most once per activity, even if starting it
			// throws, because the flag is set after the try block.
			if(!hallCoinsFetched)
			{
				try
				{
					new SignInListThread(this, ConstVar.signInUrl).start();
				}
				catch(Exception e)
				{
					Logger.log("in getCoin thread err " + e.toString());
				}
				hallCoinsFetched = true;
				Logger.log("");
			}
			Logger.log("Control->showHall7");
		}
		Logger.log("Control->showHall8");
		if(player.nickname != null)
		{
			hallAccountText.setText(player.nickname);
		}
		hallMoneyText.setText(Long.toString(player.coin));
	}

	/**
	 * Sends the leave-room request, then sets clientState to 50 before the view is released, so
	 * dealMessage stops passing game packets on. gameView must be non-null here.
	 */
	void backToHall()
	{
		sendBytes(RequestBuilder.buildLeaveRoomRequest());
		clientState = 50;
		gameView.release();
		gameView = null;
		showHall();
		soundManager.playMusic(R.raw.hall, true);
	}

	/**
	 * Shown when the coin balance is below the room minimum. Its buttons have empty labels, and
	 * each listener receives this activity.
	 */
	void showCoinLimitDialog()
	{
		new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage("您的金币不够房间下限,退出了游戏,请返回大厅!")
		.setNegativeButton("", new CoinLimitNegativeListener(this))
		.setPositiveButton("", new CoinLimitPositiveListener(this))
		.show();
	}

	/**
	 * Fills the score popup from scoreStrings. The flag character of each of entries 0 to 3
	 * colours the whole column: '0' blue, '1' red, anything else keeps the current colour. Row 0
	 * shows the text after the flag, so "1abc" shows "abc" in red. Rows 1 to 3 show their strings
	 * as they are.
	 */
	public void showScores()
	{
		if(scorePopup == null)
		{
			return;
		}
		
		for(byte i=0;i<4;i++)
		{
			if(scoreStrings[i].toString().charAt(0) == '0')
			{
				scoreTexts[i].setTextColor(Color.BLUE);
				scoreTexts[i+4].setTextColor(Color.BLUE);
				scoreTexts[i+8].setTextColor(Color.BLUE);
				scoreTexts[i+12].setTextColor(Color.BLUE);
			}
			else if(scoreStrings[i].toString().charAt(0) == '1')
			{
				scoreTexts[i].setTextColor(Color.RED);
				scoreTexts[i+4].setTextColor(Color.RED);
				scoreTexts[i+8].setTextColor(Color.RED);
				scoreTexts[i+12].setTextColor(Color.RED);
			}
			scoreTexts[i].setText(scoreStrings[i].toString().substring(1));
		}

		for(byte i=4;i<16;i++)
			scoreTexts[i].setText(scoreStrings[i].toString());

		scoreCloseButton.setOnClickListener(new ScoreCloseClickListener(this));
	}

	/**
	 * IDD_ABOUT gives a short toast. Any other kind opens a dialog whose listener receives that
	 * kind, so the same dialog can handle different follow-ups.
	 */
	public void showMessage(String msg, byte kind)
	{
		if(kind == IDD_ABOUT)
			ByteUtils.showToast(this, msg, Toast.LENGTH_SHORT, false);
		else
			new AlertDialog.Builder(this)
		.setTitle("")
		.setMessage(msg)
		.setPositiveButton("", new MessageDialogListener(this, kind)).show();
	}

	/**
	 * Posts message 123 with the reconnect notice and clears loginState, which stops sendKeepAlive
	 * from sending until a login or reconnect reply sets it again.
	 */
	@Override
	public void onDisconnected()
	{
		Message message = new Message();
		message.what = 123;
		message.obj = "与服务器断开连接,正在重连...";
		handler.sendMessage(message);
		player.loginState = 0;
	}

	/**
	 * Turns a watchdog step into handler message 122. Steps 10 and 20 are ignored during a game,
	 * and step 30 also when logged in. Step 40 and any other nonzero step always post, the latter
	 * with null text. Step 0 does nothing. Only step 30 sets arg2 to 1.
	 */
	@Override
	public void onEventStep(byte step)
	{
		try
		{
			Logger.log("phonemajiong deoevent_step = " + step);
			if(step != 0)
			{
				String text = null;
				if(10 == step)
				{
					if(60 == clientState)
						return;
					text = "";
				}
				else if(20 == step)
				{
					if(60 == clientState)
						return;
					text = "";
				}
				else if(30 == step)
				{
					if(60 == clientState || player != null && player.loginState == 1)
						return;
					text = "";
				}
				else if(40 == step)
				{
					text = "";
				}
				
				if(netHelper != null)
				{
					netHelper.reset();
					netHelper.count = 0;
				}
				
				Message message = new Message();
				message.what = 122;
				message.arg1 = step;
				if(30 == step)
					message.arg2 = 1;
				else
					message.arg2 = 0;
				message.obj = text;
				handler.sendMessage(message);
			}
		}
		catch(Exception e)
		{
			Logger.log("Exception in phonemajiongActivity doEvent_step  err:" + e.toString());
		}
	}

	/**
	 * Main-thread message for the game view, with arg2 always 0.
	 */
	@Override
	public void postMessage(int what, int arg1, Object obj)
	{
		Message message = new Message();
		message.what = what;
		message.arg1 = arg1;
		message.arg2 = 0;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * Passes nulls because the singleton was created with real arguments in onCreate. It shows the
	 * menu centred over its anchor, or closes it if it is already showing, and does nothing
	 * without an anchor.
	 */
	@Override
	public void toggleMenuPopup()
	{
		if(MenuPopup.getInstance(null,null).getAnchor() != null)
		{
			if (!MenuPopup.getInstance(null,null).getPopup().isShowing()) {
				MenuPopup.getInstance(null,null).getPopup().showAtLocation(MenuPopup.getInstance(null,null).getAnchor(),
	    	            Gravity.CENTER, 0, 0);
			} else {
				MenuPopup.getInstance(null,null).getPopup().dismiss();
			}
		}
		
	}

	/**
	 * Only acts during a game, and requires gameView. A round in progress gets the forfeit
	 * warning; otherwise a plain back-to-hall confirmation is shown.
	 */
	@Override
	public void confirmExitGame()
	{
		if(clientState == 60)
		{
			if(settingsPopup != null && settingsPopup.isShowing())
				settingsPopup.dismiss();

			if(gameView.controller.state.inGame == true)
			{
				new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("您正在游戏中,退出会扣除金币,确定要退出？")
				.setNegativeButton("", new ForfeitNegativeListener(this))
				.setPositiveButton("", new ForfeitPositiveListener(this)).show();
			}
			else
			{
				new AlertDialog.Builder(this)
				.setTitle("")
				.setMessage("确认退出游戏到大厅？")
				.setNegativeButton("", new BackHallNegativeListener(this))
				.setPositiveButton("", new BackHallPositiveListener(this)).show();
			}
		}
	}

	@Override
	public void showNotice(String msg)
	{
    	Message message = new Message();
	    message.what = 401;
	    message.obj = msg;
	    handler.sendMessage(message);		
	}

	@Override
	public void playSound(short rid)
	{
		Logger.log("PlayGameSound  hall000 rid =   " + rid);
		if(soundManager != null)
		{
			Logger.log("PlayGameSound  hall rid =   " + rid);
			soundManager.playEffect(rid);
		}
	}

	/**
	 * The three values are sent as one space-separated string in message 600. Seat 2, change -300
	 * and coins 1500 become "2 -300 1500".
	 */
	@Override
	public void onGameResult(short seat, long change, long coins)
	{
		Message message = new Message();
		message.what = 600;
		message.obj = seat + " " + change + " " + coins;
		handler.sendMessage(message);
		Logger.log("" + coins + "" + change + "" + seat);
	}

	/**
	 * When connected, builds command 864 with uid in valueA, the token in data 0 to 3 and the last
	 * received index in data 4 and 5, then sends it directly. Failed sends are retried once a
	 * second: the counter check breaks after the twelfth failed send, about 12 seconds in, and an
	 * interrupted sleep skips the counter. When not connected it posts message 122 with arg2 1. In
	 * both paths the reconnecting flag is cleared.
	 */
	@Override
	public void onReconnect(boolean connected)
	{
		if(connected)
		{
			int token = player.token;
			short msgIndex = player.index;
			int uid = player.uid;
			Logger.log("发送重连指令    msg_index = " + msgIndex);
			
			NetMessage req = new NetMessage();
			req.cmd = 864;
			req.padding = -1;
			req.valueA = uid;
			// Uses the current ConstVar.msg_index without advancing it, unlike sendKeepAlive,
			// which post-increments it.
			req.index = (short)(ConstVar.msg_index % 65535);
			req.data = ByteUtils.putInt(req.data, 0, token);
			// 在token之后以低位在前写入最后收到的消息序号
			req.data[5] = (byte)(msgIndex >> 8);
			// For example, a last index of 0x0102 writes 0x02 to data[4] and 0x01 to data[5].
			req.data[4] = (byte)msgIndex;
			byte[] packet = ByteUtils.pack(req);
			
			byte tries = 0;
			// 发送失败时每秒重试一次, 超过次数后放弃
			while(socketConnection != null && !socketConnection.sendDirect(packet))
			{
				try
				{
					Thread.sleep(1000L);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
					continue;
				}
				if(tries++ > 10)
				{
					break;
				}
			}
			if(socketConnection != null)
			{
				socketConnection.reconnecting = false;
			}
			Logger.log("发送重连指令!");
			return;
		}
		
		Logger.log("");
		Message message = new Message();
		message.what = 122;
		message.arg2 = 1;
		message.obj = "";
		handler.sendMessage(message);
		if(socketConnection != null)
		{
			socketConnection.reconnecting = false;
		}
	}

	@Override
	public void addMessage(byte[] data)
	{
		Logger.log("add msg to send");
		sendBytes(data);
	}
	
	@Override
	public void hideNotice()
	{
		handler.sendEmptyMessage(180);
	}

	@Override
	public void requestDialog()
	{
		Message message = new Message();
		message.what = 800;
		message.arg1 = 9;
		handler.sendMessage(message);
	}
	
    /**
     * Sends through a local copy of the connection, so the reference checked is the one used even
     * if socketConnection changes meanwhile. A failed send is retried once after a one-second
     * sleep on the calling thread, and the result of that second send is ignored. Nothing is sent
     * when there is no connection.
     */
    public void sendBytes(byte[] packet)
    {
    	SocketConnection connection = socketConnection;
    	if(connection != null)
    	{
	        if(!connection.send(packet))
	        {
	    		try
	    		{
	    		    Thread.sleep( 1000 );
	    		}
	    		catch(InterruptedException e)
	    		{
	    		    e.printStackTrace();
	    		}
	    		
	    		connection.send(packet);
	        }
    	}
    }

    /**
     * Requires player to be non-null with a token from the login or reconnect reply.
     */
    public void sendTokenRequest()
    {
		sendBytes(RequestBuilder.buildTokenRequest(player.token));
    }

	@Override
	public void toggleSettings()
	{
		if (settingsPopup != null) {
			if (!settingsPopup.isShowing()) {
				settingsPopup.showAtLocation(settingsView, Gravity.CENTER, 
						0, 0);
			} else {
				settingsPopup.dismiss();
			}
		}
	}

	/**
	 * Acts only when music is enabled, so a disabled setting is not undone by a resume from a
	 * lifecycle callback.
	 */
	@Override
	public void pauseMusic(boolean pause)
	{
		if(soundManager != null)
		{
			if(SoundSettings.musicOn == true)
			{
				if(pause == true)
				{		
					soundManager.pause();
				}
				else
				{
					soundManager.resume();
				}
			}
		}		
	}

	@Override
	public void stopMusic()
	{
		soundManager.stop();
	}
	
	/**
	 * Sends command 839 with an empty body and the next message index, wrapping modulo 65535. It
	 * is skipped while reconnecting or before login succeeds. socketConnection must already be
	 * set.
	 */
	@Override
	public void sendKeepAlive()
	{
		if(!socketConnection.reconnecting && player != null && player.loginState == 1)
		{
	    	NetMessage p = new NetMessage();

			p.cmd = 839;
			p.padding = -1;
			p.index = (short)(ConstVar.msg_index ++%65535);
			
			this.sendBytes(ByteUtils.pack(p));
		}
	}
	
	@Override
	public void selectKind(byte kind)
	{

	}

	/**
	 * Records the requested kind even when the popup is missing or has no anchor. It then shows
	 * the popup centred, or closes it if it is open.
	 */
	@Override
	public void toggleItemPopup(byte kind)
	{
		popupKind = kind;
		
		if(itemPopup != null)
		{
			if(itemPopup.getAnchor() != null)
			{
				if(!itemPopup.getPopup().isShowing())
					itemPopup.getPopup().showAtLocation(itemPopup.getAnchor(), Gravity.CENTER, 0, 0);
				else
					itemPopup.getPopup().dismiss();
			}
		}
	}

	/**
	 * Handles request code 1000 only. The "result" extra defaults to 1, so a missing value counts
	 * as failure. On 0 it shows a progress dialog, records the start time and starts RewardThread
	 * to claim the coins.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, 
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1000 && intent != null) {
			int result = intent.getIntExtra("result", 1);
			if (result == 0) {
				Logger.log("PhoneMajiongActivity  支付成功!");
				
				showProgress("购买成功,正在给您领取金币,如果没有领取成功,请重新登陆领取");
				
				rewardStartTime = System.currentTimeMillis();
				rewardThread = new RewardThread(this);
				
				rewardThread.start();
			} else {
				Toast.makeText(this,
						"",
						Toast.LENGTH_LONG).show();
				Logger.log("PhoneMajiongActivity  支付失败!");

			}
		}

	}

	
    /**
     * Sets up the window, scale factors, login parameters, handler, shared state and all popups,
     * and starts the login, phone-binding and polling threads. Any exception is logged and
     * rethrown as a RuntimeException, so a failed setup ends the activity instead of leaving
     * fields null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
    	try
    	{
	        super.onCreate(savedInstanceState);
	            
	        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);

	        //要设置为不息屏状态，需要加入如下语句 
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, 
	        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    	
	        this.setRequestedOrientation(
	        		ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        
	        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	        
	        // 以1280x720为基准计算屏幕缩放比例
	        if (0 == ConstVar.scaleX && 0 == ConstVar.scaleY) {
	        	DisplayMetrics dm = new DisplayMetrics();
	        	getWindowManager().getDefaultDisplay().getMetrics(dm);

	        	int screenwidth = dm.widthPixels;
	        	int screenheight = dm.heightPixels;
	        	
	        	if(screenheight < screenwidth){
	        		int t = screenheight;
	        		screenheight = screenwidth;
	        		screenwidth = t;
	        	}
	        	
	        	ConstVar.scaleX = (float) (screenheight / 1280.0); // x轴方向
	        	ConstVar.scaleY = (float) (screenwidth / 720.0); // y轴方向
	        	// 屏幕宽、高
	        	ConstVar.screenWidth = screenheight;
	        	ConstVar.screenHeight = screenwidth;
	        	
	        	// A 960x540 screen (factors 0.75) gets level 1. The next check overrides this to 0
	        	// when the long side is at most 480 or the short side at most 320.
	        	if(ConstVar.scaleX < 1 && ConstVar.scaleY < 1){
	        		ConstVar.screenLevel = 1;
	        	}
	        	if(screenheight <= 480 || screenwidth <= 320 ){
	        		ConstVar.screenLevel = 0;
	        	}
	        }
	        
	        this.setContentView(R.layout.loginwait);
	        
	        Logger.log("onCreate 0");
	        
	        Intent intent = this.getIntent();
	        
            if(intent.hasExtra(""))
            {
            	extraFlag = intent.getBooleanExtra("", false);
            }
            if(intent.hasExtra("tryaccount"))
                tryAccountFlag = intent.getCharExtra("tryaccount", '0');

	        userName = intent.getStringExtra("username");
	        userPassword = intent.getStringExtra("userpwd");
	        
	        if(intent.hasExtra("rember"))
	        {
	        	rememberPassword = intent.getBooleanExtra("rember", false);
	        	Logger.log("rember_pwd = " + rememberPassword);
	        }

	        TelephonyManager tm = (TelephonyManager)
					           this.getSystemService(Context.TELEPHONY_SERVICE);
	        // Only the doubly hashed form of the device id is kept.
	        deviceId = Hasher.hash(Hasher.hash(tm.getDeviceId()));
	        
	        Logger.log("onCreate 1");
	        
	        StatsAgent.getInstance().setUser(userName);
	        
	        ImageView imgWait = this.findViewById(R.id.imgWait);

	        waitAnimation = (AnimationDrawable)imgWait.getBackground();

	        // The frame animation is started from a pre-draw listener, once the view is about to
	        // be drawn.
	        imgWait.getViewTreeObserver().addOnPreDrawListener(new WaitAnimationStarter(this));
		 
	        Logger.log("onCreate 2");

	        // The handler, MyApp registration, room lists and watchdog are all created before the
	        // worker threads below start.
	        handler = new HallHandler(this);

			Logger.log("onCreate 3");
	    	
			myApp = (MyApp)this.getApplication();
	    	
			myApp.setHandler(handler);

			this.roomListPrimary = new RoomList();
			this.roomListSecondary = new RoomList();
			this.roomListTertiary = new RoomList();

			netHelper = new Watchdog();
			netHelper.setListener(this);
			
			Logger.log("onCreate 3_1");
			
			
			Logger.log("onCreate 4");
			
			if(soundManager == null)
			{
				soundManager = SoundManager.getInstance(this);
				
				soundManager.setMusicEnabled(SoundSettings.musicOn);
				soundManager.setEffectEnabled(SoundSettings.effectOn);
				soundManager.playMusic(R.raw.hall, true);
			}

			new LoginThread(this).start();
							
			Logger.log("onCreate 5");
			
			new BindPhoneThread(this).start();

			Logger.log("onCreate 6");
			
		    // Kept in a field only so onDestroy can drop the reference; the thread itself is not
		    // stopped there.
		    pollThread = new PollThread(this);
			
		    pollThread.start();
		    
			Resources r = this.getResources();
			     
			// Every score column shares this scaled width; the score rows differ only in their top
			// margin (head_top, 0, final_top, end_top).
			int itemWidth = (int)(ConstVar.scaleX * r.getDimension(R.dimen.content_width));
			scoreView = getLayoutInflater().inflate(R.layout.zhanjipop, null);
			
			// The popup size is a 1064x646 base scaled per axis, so it is 1596x969 at factor 1.5.
			// It does not take focus, and touches outside it close it.
			scorePopup = new PopupWindow(scoreView, (int)(1064 * ConstVar.scaleX), (int)(646 * ConstVar.scaleY));
			scorePopup.setFocusable(false);
			scorePopup.setOutsideTouchable(true);
			scorePopup.setBackgroundDrawable(new BitmapDrawable(getResources()));

			scoreScroll = scoreView.findViewById(R.id.scroll);
			RelativeLayout.LayoutParams flp = (RelativeLayout.LayoutParams)scoreScroll.getLayoutParams();
			
			int top1 = (int)(ConstVar.scaleY * r.getDimension(R.dimen.scroll_top));
			int left1 = (int)(ConstVar.scaleX * r.getDimension(R.dimen.scroll_left));
			
			flp.width = (int)(ConstVar.scaleX * r.getDimension(R.dimen.scroll_width));
			flp.height = (int)(ConstVar.scaleY * r.getDimension(R.dimen.scroll_height));
			flp.setMargins(left1, top1, 0, 0);
			
			scoreCloseButton = scoreView.findViewById(R.id.close);
			RelativeLayout.LayoutParams bp = (RelativeLayout.LayoutParams)scoreCloseButton.getLayoutParams();

			int left0 = (int)(ConstVar.scaleX * r.getDimension(R.dimen.close_left));
			int top0 = (int)(ConstVar.scaleY * r.getDimension(R.dimen.close_top));
		
			bp.width = (int)(ConstVar.scaleX * r.getDimension(R.dimen.close_width));
			bp.height = (int)(ConstVar.scaleY * r.getDimension(R.dimen.close_height));

			
			bp.setMargins(left0, top0, 0, 0);
			
			scoreTexts[0] = scoreView.findViewById(R.id.firstHead);
			RelativeLayout.LayoutParams flp0 = (RelativeLayout.LayoutParams)scoreTexts[0].getLayoutParams();
			
			int headTop = (int)(ConstVar.scaleY * r.getDimension(R.dimen.head_top));
			int firstLeft = (int)(ConstVar.scaleX * r.getDimension(R.dimen.first_left));
			
			flp0.width = itemWidth;
			flp0.setMargins(firstLeft, headTop, 0, 0);
			
			
			scoreTexts[1] = scoreView.findViewById(R.id.secondHead);
			RelativeLayout.LayoutParams flp1 = (RelativeLayout.LayoutParams)scoreTexts[1].getLayoutParams();
			
			int secondLeft = (int)(ConstVar.scaleX * r.getDimension(R.dimen.second_left));
			
			flp1.width = itemWidth;
			flp1.setMargins(secondLeft, headTop, 0, 0);
			
			scoreTexts[2] = scoreView.findViewById(R.id.thirdHead);
			RelativeLayout.LayoutParams flp2 = (RelativeLayout.LayoutParams)scoreTexts[2].getLayoutParams();
			
			int thirdLeft = (int)(ConstVar.scaleX * r.getDimension(R.dimen.third_left));
			
			flp2.width = itemWidth;
			flp2.setMargins(thirdLeft, headTop, 0, 0);
			
			scoreTexts[3] = scoreView.findViewById(R.id.forthHead);
			RelativeLayout.LayoutParams flp3 = (RelativeLayout.LayoutParams)scoreTexts[3].getLayoutParams();
			
			int forthLeft = (int)(ConstVar.scaleX * r.getDimension(R.dimen.forth_left));
			
			flp3.width = itemWidth;
			flp3.setMargins(forthLeft, headTop, 0, 0);

			scoreTexts[4] = scoreView.findViewById(R.id.firstContent);
			RelativeLayout.LayoutParams flpContent0 = (RelativeLayout.LayoutParams)scoreTexts[4].getLayoutParams();
			
			flpContent0.width = itemWidth;
			flpContent0.setMargins(firstLeft, 0, 0, 0);
			
			scoreTexts[5] = scoreView.findViewById(R.id.secondContent);
			RelativeLayout.LayoutParams flpContent1 = (RelativeLayout.LayoutParams)scoreTexts[5].getLayoutParams();
			
			flpContent1.width = itemWidth;
			flpContent1.setMargins(secondLeft, 0, 0, 0);
			
			scoreTexts[6] = scoreView.findViewById(R.id.thirdContent);
			RelativeLayout.LayoutParams flpContent2 = (RelativeLayout.LayoutParams)scoreTexts[6].getLayoutParams();
			
			flpContent2.width = itemWidth;
			flpContent2.setMargins(thirdLeft, 0, 0, 0);
			
			scoreTexts[7] = scoreView.findViewById(R.id.forthContent);
			RelativeLayout.LayoutParams flpContent3 = (RelativeLayout.LayoutParams)scoreTexts[7].getLayoutParams();
			
			flpContent3.width = itemWidth;
			flpContent3.setMargins(forthLeft, 0, 0, 0);
			
			scoreTexts[8] = scoreView.findViewById(R.id.firstFinal);
			RelativeLayout.LayoutParams flpFinal0 = (RelativeLayout.LayoutParams)scoreTexts[8].getLayoutParams();
			
			int finalTop = (int)(ConstVar.scaleY * r.getDimension(R.dimen.final_top));
			
			flpFinal0.width = itemWidth;
			flpFinal0.setMargins(firstLeft, finalTop, 0, 0);
			
			scoreTexts[9] = scoreView.findViewById(R.id.secondFinal);
			RelativeLayout.LayoutParams flpFinal1 = (RelativeLayout.LayoutParams)scoreTexts[9].getLayoutParams();
			
			flpFinal1.width = itemWidth;
			flpFinal1.setMargins(secondLeft, finalTop, 0, 0);
			
			scoreTexts[10] = scoreView.findViewById(R.id.thirdFinal);
			RelativeLayout.LayoutParams flpFinal2 = (RelativeLayout.LayoutParams)scoreTexts[10].getLayoutParams();
			
			flpFinal2.width = itemWidth;
			flpFinal2.setMargins(thirdLeft, finalTop, 0, 0);
			
			scoreTexts[11] = scoreView.findViewById(R.id.forthFinal);
			RelativeLayout.LayoutParams flpFinal3 = (RelativeLayout.LayoutParams)scoreTexts[11].getLayoutParams();
			
			flpFinal3.width = itemWidth;
			flpFinal3.setMargins(forthLeft, finalTop, 0, 0);

			scoreTexts[12] = scoreView.findViewById(R.id.firstEnd);
			RelativeLayout.LayoutParams flpEnd0 = (RelativeLayout.LayoutParams)scoreTexts[12].getLayoutParams();
			
			int endTop = (int)(ConstVar.scaleY * r.getDimension(R.dimen.end_top));
			
			flpEnd0.width = itemWidth;
			flpEnd0.setMargins(firstLeft, endTop, 0, 0);
			
			scoreTexts[13] = scoreView.findViewById(R.id.secondEnd);
			RelativeLayout.LayoutParams flpEnd1 = (RelativeLayout.LayoutParams)scoreTexts[13].getLayoutParams();
			
			flpEnd1.width = itemWidth;
			flpEnd1.setMargins(secondLeft, endTop, 0, 0);
			
			scoreTexts[14] = scoreView.findViewById(R.id.thirdEnd);
			RelativeLayout.LayoutParams flpEnd2 = (RelativeLayout.LayoutParams)scoreTexts[14].getLayoutParams();
			
			flpEnd2.width = itemWidth;
			flpEnd2.setMargins(thirdLeft, endTop, 0, 0);
			
			scoreTexts[15] = scoreView.findViewById(R.id.forthEnd);
			RelativeLayout.LayoutParams flpEnd3 = (RelativeLayout.LayoutParams)scoreTexts[15].getLayoutParams();
			
			flpEnd3.width = itemWidth;
			flpEnd3.setMargins(forthLeft, endTop, 0, 0);

			Logger.log("onCreate 7");
			
			settingsView = getLayoutInflater().inflate(
					R.layout.setting_main, null);
			// The settings popup is a 720x405 base scaled per axis, with both width and height
			// derived from scaleX and scaleY respectively.
			settingsPopup = new PopupWindow(settingsView, (int)(720 * ConstVar.scaleX),
					(int)(405 * ConstVar.scaleY));
			settingsPopup.setFocusable(false);
			settingsPopup.setOutsideTouchable(true);
			settingsPopup.setBackgroundDrawable(new BitmapDrawable(
					getApplicationContext().getResources()));

			volumeSeekBar = settingsView.findViewById(
					R.id.syssetting_seekbar_volume);
			bgMusicToggle =  settingsView.findViewById(
					R.id.syssetting_cb_bgmusic);
			bgEffectToggle =  settingsView.findViewById(
					R.id.syssetting_cb_bgeffect);
			RelativeLayout.LayoutParams lpVSB = (RelativeLayout.LayoutParams)
					volumeSeekBar.getLayoutParams();

			lpVSB.setMargins(0, (int) (141 * ConstVar.scaleY), 0, 0);

			RelativeLayout.LayoutParams lpToggle = (RelativeLayout.LayoutParams)
					bgMusicToggle.getLayoutParams();

			// The two toggles share a 289x60 base size and a top of 249, at left 57 and 372, all
			// scaled by the same factors.
			int left_1 = (int) (57 * ConstVar.scaleX);
			int top_1 = (int) (249 * ConstVar.scaleY);
			int width1 = (int) (289 * ConstVar.scaleX);
			int height1 = (int) (60 * ConstVar.scaleY);
			lpToggle.width = width1;
			lpToggle.height = height1;
			lpToggle.setMargins(left_1, top_1, 0, 0);

			left_1 = (int) (372 * ConstVar.scaleX);
			top_1 = (int) (249 * ConstVar.scaleY);
			width1 = (int) (289 * ConstVar.scaleX);
			height1 = (int) (60 * ConstVar.scaleY);
			RelativeLayout.LayoutParams lpToggle2 = (RelativeLayout.LayoutParams)
					bgEffectToggle.getLayoutParams();
			lpToggle2.width = width1;
			lpToggle2.height = height1;
			lpToggle2.setMargins(left_1, top_1, 0, 0);

			// The controls start from the current sound state, so the popup matches the saved
			// settings when first opened.
			volumeSeekBar.setProgress(soundManager.getVolume());

			if (SoundSettings.musicOn) {
				bgMusicToggle.setBackgroundResource(R.drawable.setting_bgmusic_press);
			} else {
				bgMusicToggle.setBackgroundResource(R.drawable.setting_bgmusic_normal);
			}

			if (SoundSettings.effectOn) {
				bgEffectToggle.setBackgroundResource(R.drawable.setting_gmusic_press);
			} else {
				bgEffectToggle.setBackgroundResource(R.drawable.setting_gmusic_normal);
			}
		
			volumeSeekBar.setOnSeekBarChangeListener(new VolumeChangeListener(this));

			bgMusicToggle.setOnClickListener(new MusicToggleClickListener(this));

			bgEffectToggle.setOnClickListener(new EffectToggleClickListener(this));

			tipDialog = new TipDialog(this, handler);
	 
			// Each popup singleton is created with this activity, then reset, then configured. The
			// same getInstance-then-reset pairs appear again in onDestroy.
			PopupManager.getInstance(this);
			PopupManager.setup(this);
			
			itemPopup = new ItemPopup(this, handler);
			itemPopup.getPopup().setFocusable(true);
			itemPopup.getPopup().setOutsideTouchable(true);
			itemPopup.getPopup().setBackgroundDrawable(new BitmapDrawable(getResources()));
			itemPopup.getPopup().setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			
			MenuPopup.getInstance(this, handler);
			MenuPopup.reset();
			MenuPopup.getInstance(this, handler).getPopup().setFocusable(true);
			MenuPopup.getInstance(this, handler).getPopup().setOutsideTouchable(true);
			MenuPopup.getInstance(this, handler).getPopup().setBackgroundDrawable(new BitmapDrawable(getResources()));

			StorePopup.getInstance(this, handler).getPopup().setFocusable(true);
			StorePopup.getInstance(this, handler).getPopup().setOutsideTouchable(true);
			StorePopup.getInstance(this, handler).getPopup().setBackgroundDrawable(new BitmapDrawable(getResources()));

			InfoPopup.getInstance(this);
			InfoPopup.reset();
			InfoPopup.getInstance(this).getPopup().setFocusable(true);
			InfoPopup.getInstance(this).getPopup().setOutsideTouchable(true);
			InfoPopup.getInstance(this).getPopup().setBackgroundDrawable(new BitmapDrawable(getResources()));
			
			NoticePopup.getInstance(this);
			NoticePopup.reset();
			NoticePopup.getInstance(this).getPopup().setFocusable(true);
			NoticePopup.getInstance(this).getPopup().setOutsideTouchable(true);
			NoticePopup.getInstance(this).getPopup().setBackgroundDrawable(new BitmapDrawable(getResources()));
			
			ExchangePopup.getInstance(this);
			ExchangePopup.reset();
			ExchangePopup.getInstance(this).getPopup().setFocusable(true);
			ExchangePopup.getInstance(this).getPopup().setOutsideTouchable(true);
			ExchangePopup.getInstance(this).getPopup().setBackgroundDrawable(new BitmapDrawable(getResources()));

			Logger.log("MatchPricePool Init");
			
			MatchPricePool.getInstance(this);
			
			tuiguangView = getLayoutInflater().inflate(R.layout.tuiguang_main, null);

			// Unlike the score and settings popups, this popup takes focus and ignores outside
			// touches, so only its close button dismisses it.
			tuiguangPopup = new PopupWindow(tuiguangView, (int)(891*ConstVar.scaleX), (int)(675*ConstVar.scaleY));
			tuiguangPopup.setFocusable(true);
			tuiguangPopup.setOutsideTouchable(false);
			tuiguangPopup.setBackgroundDrawable(new BitmapDrawable(getResources()));
			
			tuiguangButton = tuiguangView.findViewById(R.id.btn_tuiguang);
			
			RelativeLayout.LayoutParams tuiguangBtnLp = (RelativeLayout.LayoutParams)tuiguangButton.getLayoutParams();
			
			tuiguangBtnLp.width = (int)(ConstVar.scaleX * getResources().getDimension(R.dimen.fankui_btn_width));
			tuiguangBtnLp.height = (int)(ConstVar.scaleY * getResources().getDimension(R.dimen.fankui_btn_height));
			tuiguangBtnLp.setMargins((int)(ConstVar.scaleX * getResources().getDimension(R.dimen.fankui_tuiguangbtn_left)),
					(int)(ConstVar.scaleY * getResources().getDimension(R.dimen.fankui_tuiguangbtn_top)), 0, 0);
			
			tuiguangQrCode = tuiguangView.findViewById(R.id.imgtuiguang_twocode);
			
			RelativeLayout.LayoutParams tuiguangTwoCodeLp = (RelativeLayout.LayoutParams)tuiguangQrCode.getLayoutParams();
			
			tuiguangTwoCodeLp.width = (int)(ConstVar.scaleX * getResources().getDimension(R.dimen.fankui_tuiguangtip_width));
			tuiguangTwoCodeLp.height = (int)(ConstVar.scaleY * getResources().getDimension(R.dimen.fankui_tuiguangtip_height));
			tuiguangTwoCodeLp.setMargins((int)(ConstVar.scaleX * getResources().getDimension(R.dimen.fankui_tuiguangtip_marginleft)),
					(int)(ConstVar.scaleY * getResources().getDimension(R.dimen.fankui_tuiguangtip_margintop)), 0, 0);
			
			
			tuiguangTitleImage = tuiguangView.findViewById(R.id.imgtuiguang_title);
			
			RelativeLayout.LayoutParams tuiguangTitleLp = (RelativeLayout.LayoutParams)tuiguangTitleImage.getLayoutParams();
			
			tuiguangTitleLp.width = (int)(ConstVar.scaleX * getResources().getDimension(R.dimen.fankui_tuiguangtitle_width));
			tuiguangTitleLp.height = (int)(ConstVar.scaleY * getResources().getDimension(R.dimen.fankui_tuiguangtitle_height));
			tuiguangTitleLp.setMargins((int)(ConstVar.scaleX * getResources().getDimension(R.dimen.fankui_tuiguangtitle_marginleft)),
					(int)(ConstVar.scaleY * getResources().getDimension(R.dimen.fankui_tuiguangtitle_margintop)), 0, 0);
			
			tuiguangQrCodeSecond = tuiguangView.findViewById(R.id.tuiguang_twoCode);
			
			RelativeLayout.LayoutParams tuiguangTwoCodeLpSec = (RelativeLayout.LayoutParams)tuiguangQrCodeSecond.getLayoutParams();
			
			tuiguangTwoCodeLpSec.width = (int)(ConstVar.scaleX * getResources().getDimension(R.dimen.tuiguang_twocode_width));
			tuiguangTwoCodeLpSec.height = (int)(ConstVar.scaleY * getResources().getDimension(R.dimen.tuiguang_twocode_height));
			tuiguangTwoCodeLpSec.setMargins((int)(ConstVar.scaleX * getResources().getDimension(R.dimen.tuiguang_twocode_left)),
					(int)(ConstVar.scaleY * getResources().getDimension(R.dimen.tuiguang_twocode_top)), 0, 0);
			
			tuiguangInfoButton = tuiguangView.findViewById(R.id.tuiguang_info);
			
			RelativeLayout.LayoutParams tuiguangInfoButtonLp = (RelativeLayout.LayoutParams)tuiguangInfoButton.getLayoutParams();
			
			tuiguangInfoButtonLp.width = (int)(ConstVar.scaleX * getResources().getDimension(R.dimen.extendinfo_button_width));
			tuiguangInfoButtonLp.height = (int)(ConstVar.scaleY * getResources().getDimension(R.dimen.extendinfo_button_height));
			tuiguangInfoButtonLp.setMargins((int)(ConstVar.scaleX * getResources().getDimension(R.dimen.extendinfo_button_left)),
					(int)(ConstVar.scaleY * getResources().getDimension(R.dimen.extendinfo_button_top)), 0, 0);
			
			tuiguangInfoButton.setOnClickListener(new ExtendInfoClickListener(this));
			
			tuiguangCloseButton = tuiguangView.findViewById(R.id.tuiguang_close);
			
			RelativeLayout.LayoutParams tuiguangCloseButtonLp = (RelativeLayout.LayoutParams)tuiguangCloseButton.getLayoutParams();
			
			tuiguangCloseButtonLp.width = (int)(ConstVar.scaleX * getResources().getDimension(R.dimen.extendclose_button_width));
			tuiguangCloseButtonLp.height = (int)(ConstVar.scaleY * getResources().getDimension(R.dimen.extendclose_button_height));
			tuiguangCloseButtonLp.setMargins((int)(ConstVar.scaleX * getResources().getDimension(R.dimen.extendclose_button_left)),
					(int)(ConstVar.scaleY * getResources().getDimension(R.dimen.extendclose_button_top)), 0, 0);
			
			tuiguangCloseButton.setOnClickListener(new ExtendCloseClickListener(this));
    	}
    	catch(Exception e)
    	{
    		Logger.log("Exception in phonemajiong onCreate" + e.toString());
    		throw new RuntimeException(e);
    	}
    }	

    /**
     * Resumes the game view if a game is active, then reports the resume to the analytics agent.
     */
    @Override
    protected void onResume()
    {
    	super.onResume();
    	
    	if(gameView != null)
    		gameView.resume();
    	
		MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onStop() 
    {
    	super.onStop();
    }
    

    @Override
    protected void onStart()
    { 
    	super.onStart();
    } 


    /**
     * Music is paused before the activity loses the foreground and resumed from onRestart.
     * pauseMusic does nothing when music is disabled.
     */
    @Override
    protected void onPause() 
    {
	    pauseMusic(true);

        super.onPause();
        
		MobclickAgent.onPause(this);
    }

    @Override
    protected void onRestart()
    {
    	pauseMusic(false);
    	
        super.onRestart();
    }

    /**
     * Tears the activity down: it releases the popup singletons, the game view, socket and sound,
     * stops both watchdogs through their running flags and drops references to the shared state.
     * The handler is set to null, so posting methods called after this have no handler. If
     * exitOnDestroy is set, the process exits at the end. Exceptions are logged and ignored.
     */
    @Override
    protected void onDestroy()
    {
    	try
    	{
	    	super.onDestroy();
	    	
	    	Logger.log("phoneactivity ondestroy");
	    	
			StatsAgent.getInstance().onEvent("quit");
			
	    	running = false;
	    	
	    	PopupManager.getInstance(null).release();
	    	MatchPricePool.getInstance(null).release();
	    	StorePopup.getInstance(null, null);
	    	StorePopup.reset();
	    	MenuPopup.getInstance(null, null);
	    	MenuPopup.reset();
	    	InfoPopup.getInstance(null);
	    	InfoPopup.reset();
	    	NoticePopup.getInstance(null);
	    	NoticePopup.reset();
	    	ExchangePopup.getInstance(null);
	    	ExchangePopup.reset();
			
	    	if(myApp != null)
	    		myApp = null;

	    	if(gameView != null)
	    	{
	    		gameView.release();
	    		gameView = null;
	    	}
	    	
	    	if(socketConnection!= null)
	    	{
	    		socketConnection.close();
	    		socketConnection = null;
	    		
			} 	
			
	    	if(soundManager != null)
	    	{
	    		soundManager.release();
	    		soundManager = null;
	    	}
	    	

	    	if(receivedMessage != null)
	    	{
	    		receivedMessage = null;
	    	}
	    	
	    	if(player != null)
	    	{
	    		player = null;
	    	}
	    	
	    	if(pollThread != null)
	    	{
	    		pollThread = null;
	    	}

	    	// The watchdogs are stopped by clearing their running flag before the reference is
	    	// dropped, so their loops can see the flag and end.
	    	if(netHelper != null)
	        {
	        	netHelper.running = false;
	        	netHelper = null;
	        }
	    	
	    	if(heartbeatHelper != null)
	        {
	        	heartbeatHelper.running = false;
	        	heartbeatHelper = null;
	        }

	    	if(handler != null)
	    		handler = null;

	    	try
	    	{
	    		hallTitleImage = null;
	    		hallAccountImage = null;
	    		hallAccountText = null;
	    		hallMoneyImage = null;
	    		hallMoneyText = null;
	    		
	    		roomNameText = null;
	    		roomImage = null;
	    		roomList = null;
	    		
	    		musicButton = null;
	    		extendButton = null;
	    		feedbackButton = null;
	    		
	    		switchAccountButton = null;
	    		shopButton = null;
	    		safeBoxButton = null;
	    		exchangeButton = null;
	    	}
	    	catch(Exception e)
	    	{
	    		Logger.log("releaseHallControls err :" + e.toString());
	    	}
	
	    	if(hallLayout != null)
	    	{
	    		hallLayout = null;
	    	}

            if(settingsView != null)
            	settingsView = null;

	    	userName = null;
	    	userPassword = null;
	    	deviceId = null;
    	
	    	System.gc();
	
    	if(exitOnDestroy)
    	{
        	System.exit(0);
    	}
    	}
    	catch(Exception e)
    	{
    		Logger.log("Exception in phonemajiongActivity err:" + e.toString());
    	}
    }    


    /**
     * Any touch that reaches the activity closes the settings popup and hides an open room list
     * before the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
      if(settingsPopup != null)
    		settingsPopup.dismiss();
      if(roomList != null && roomList.getVisibility() == View.VISIBLE)
      {
    	  roomList.setVisibility(View.INVISIBLE);
      }
    	return super.onTouchEvent(event);
    }

    /**
     * Menu toggles the settings popup. In the hall, back closes an open room list or settings
     * popup first, then offers the modify prompt to a logged-in try account or the exit dialog to
     * everyone else. In a game, back closes settings first, then shows the forfeit or back-to-hall
     * dialog. Menu and back are consumed; other keys and any exception go to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	try
    	{
        	if(keyCode == KeyEvent.KEYCODE_MENU)
        	{
        		if (settingsPopup != null) {
        			if (!settingsPopup.isShowing()) {
        				settingsPopup.showAtLocation(settingsView, Gravity.CENTER, 
        						0, 0);
        			} else {
        				settingsPopup.dismiss();
        			}
        		}
        	}
            else if (keyCode == KeyEvent.KEYCODE_BACK) {
            	if (clientState == 50) 
            	{
        			if ((roomList != null && roomList.getVisibility() == View.VISIBLE) 
        					|| (settingsPopup != null && settingsPopup.isShowing())) 
        			{
        				if (settingsPopup != null)
        					settingsPopup.dismiss();
        				if (roomList != null)
        					roomList.setVisibility(View.INVISIBLE);
        			} else 
        			{
        				if(tryAccountFlag=='1' && player!=null && player.loginState==1)
            			{
            				new AlertDialog.Builder(this)
            				.setTitle("")
            				.setMessage("是否修改个性昵称和密码?")
            				.setNegativeButton("", new ModifyNegativeListener(this))
            				.setPositiveButton("", new ModifyPositiveListener(this)).show();
            			}
        				else
        				{
        					new AlertDialog.Builder(this)
            				.setTitle("")
            				.setMessage("确认退出游戏？")
            				.setNegativeButton("", new ExitNegativeListener(this))
            				.setPositiveButton("", new ExitPositiveListener(this)).show();
        				}

        			}
        		} else if (clientState == 60) 
        		{
        			if (settingsPopup != null && settingsPopup.isShowing())
        			{
        				settingsPopup.dismiss();
        			}else if(gameView.controller.state.inGame == true)
        			{
        				new AlertDialog.Builder(this)
        				.setTitle("")
        				.setMessage("您正在游戏中,退出会扣除金币,确定要退出？")
        				.setNegativeButton("", new ForfeitNegativeListener(this))
        				.setPositiveButton("", new ForfeitPositiveListener(this)).show();
        			}
        			else
        			{
        				new AlertDialog.Builder(this)
        				.setTitle("")
        				.setMessage("确认退出游戏到大厅？")
        				.setNegativeButton("", new BackHallNegativeListener(this))
        				.setPositiveButton("", new BackHallPositiveListener(this)).show();
        			}
        		}

            }
            else
            {
       	           return super.onKeyDown(keyCode,event);
            }
            return true;
    	}
    	catch(Exception e)
    	{
    		Logger.log("PhoneMajiongActivity onKeyDown err:" + e.toString());
    		return super.onKeyDown(keyCode,event);
    	}
    }
}
