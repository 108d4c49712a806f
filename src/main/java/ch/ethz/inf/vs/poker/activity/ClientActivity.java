/*
 * Runs the player's side of a poker game: it connects to the server named in the launching intent,
 * reacts to game events and sends the player's check, call, raise or fold. ConnectTask opens the
 * socket in the background, sends the join with the player name and hands the resulting
 * ServerInterface to the activity; if that fails, a reconnect dialog is offered. The Server object
 * calls back through the ClientInterface methods, which update the shared turn state and post view
 * changes to the decor view so they run on the main thread. Without a server address no connection
 * is made and a fixed demo hand is dealt.
 */
package ch.ethz.inf.vs.poker.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import ch.ethz.inf.vs.poker.R;
import ch.ethz.inf.vs.poker.activity.nfc.NfcEnabler;
import ch.ethz.inf.vs.poker.controllers.ClientInterface;
import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.net.client.Server;
import ch.ethz.inf.vs.poker.net.client.ServerInterface;
import ch.ethz.inf.vs.poker.sound.SoundManager;
import ch.ethz.inf.vs.poker.util.SoftButtonsHider;
import ch.ethz.inf.vs.poker.view.client.GLOverlayView;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.inject.internal.Nullable;
import com.google.inject.name.Named;

import java.net.Socket;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;
import roboguice.util.RoboAsyncTask;

@Singleton
public class ClientActivity extends RoboActivity implements ClientInterface {

    /**
     * When EXTRA_SERVER_ADDRESS is absent, onCreate skips connecting and onConnected deals the
     * demo hand.
     */
    public static final String EXTRA_SERVER_ADDRESS = "ch.ethz.inf.vs.poker.activity.ClientActivity.EXTRA_SERVER_ADDRESS";
    public static final String EXTRA_PLAYER_NAME = "ch.ethz.inf.vs.poker.activity.ClientActivity.EXTRA_PLAYER_NAME";

    @InjectView(R.id.foldButton)
    Button foldButton;
    @InjectView(R.id.raiseButton)
    Button raiseButton;
    @InjectView(R.id.bigButton)
    Button bigButton;
    @InjectView(R.id.cardsView1)
    GLOverlayView glOverlay;
    @InjectView(R.id.chipCountView)
    TextView chipCountView;
    @InjectView(R.id.winMessage)
    TextView winMessageText;
    /**
     * The activity is constructed on the main thread, so this handler posts to it; showToast uses
     * it from any thread.
     */
    Handler handler = new Handler();

    /**
     * Each get() yields a new task, so a retry from the reconnect dialog does not reuse a task
     * that already ran.
     */
    @Inject
    Provider<ConnectTask> connectTaskProvider;
    
    /**
     * ConnectTask.onSuccess sets this; it stays null while connecting and when there is no server
     * address, and onDestroy closes it only if set.
     */
    @Nullable
    ServerInterface serverInterface;
    
    @Inject
    SoundManager soundManager;
    
	@Inject
	SoftButtonsHider softButtonsHider;

	@Inject
	NfcEnabler nfcEnabler;
    
    private String serverAddress;
    private String playerName;

    private Animation animationLeftOut;
    private Animation animationLeftIn;
    private Animation animationRightOut;
    private Animation animationRightIn;
    private Animation animationBottomOut;
    private Animation animationBottomIn;
    private Animation fadeIn;
    private Animation fadeOut;

    /**
     * True while the action buttons are flown in; triggerButtonAnimation flips it, and the
     * check/call and raise handlers act only while it is true.
     */
    private boolean buttonsShown = false;

    /**
     * raiseValid is set by the raise dialog's text watcher and gates its positive button.
     */
    private boolean raiseValid = true;
    private int raiseAmount;
	/**
	 * chipCount is set by startChips, lowered by youBet and raised by youWon; the other turn
	 * values are refreshed by each itsYourTurn.
	 */
	private int chipCount = 0;
	private int currentMinRaise = 0;
	private int currentHighBet = 0;
	private int currentOwnBet = 0;
	/**
	 * raiseIsAllIn means the minimum raise already takes every chip, and callIsAllIn means calling
	 * does; either one turns the matching button label into "All in".
	 */
	private boolean raiseIsAllIn = false;
	private boolean callIsAllIn = false;
	
	/**
	 * Dialog ids passed to showDialog and handled in onCreateDialog.
	 */
	public static final int RAISE_DIALOG = 0;
	public static final int RECONNECT_DIALOG = 1;
	/**
	 * Holds the field's normal color, so it can return from red once a valid amount is typed.
	 */
	private int defaultTextColor;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This comes before setContentView because Android only accepts window features requested
        // before content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.client_layout);
        rotateBackground();
        // Lets the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        animationLeftOut = AnimationUtils.loadAnimation(this, R.anim.button_fly_left_out);
        animationLeftIn = AnimationUtils.loadAnimation(this, R.anim.button_fly_left_in);
        animationRightOut = AnimationUtils.loadAnimation(this, R.anim.button_fly_right_out);
        animationRightIn = AnimationUtils.loadAnimation(this, R.anim.button_fly_right_in);
        animationBottomOut = AnimationUtils.loadAnimation(this, R.anim.button_fly_bottom_out);
        animationBottomIn = AnimationUtils.loadAnimation(this, R.anim.button_fly_bottom_in);
        fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		
		serverAddress = getIntent().getStringExtra(EXTRA_SERVER_ADDRESS);
		playerName = getIntent().getStringExtra(EXTRA_PLAYER_NAME);

		// This does nothing when the address is null.
		startConnectTask();
		
    	// The buttons stay hidden until the first itsYourTurn.
    	hideButtons();
    	
    	softButtonsHider.hide(getWindow().getDecorView());
		
		// without a server address there is no connection to wait for;
		// otherwise the address is offered via NFC
		if(serverAddress == null) {
			onConnected();
		} else {
			nfcEnabler.enableNfc(this,serverAddress);
		}

    }
    
	private void startConnectTask() {
		// without an address there is nothing to connect to
		if(serverAddress != null) {
			ConnectTask task = connectTaskProvider.get();
			task.init(this, serverAddress, playerName);
			task.execute();
		}
	}
	
	/**
	 * Called from onCreate when there is no address and from ConnectTask.onSuccess; with a server
	 * it does nothing, since cards then arrive through cardsDrawn.
	 */
	private void onConnected() {
		if(serverAddress == null) {
			// no server: deal a fixed pair of cards after a short delay
			getWindow().getDecorView().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					glOverlay.receiveCards(new Card(Card.Suit.CLUB,Card.Value.JACK), new Card(Card.Suit.HEART,Card.Value._3));
				}
			}, 1000);
		}
	}

	private void hideButtons() {
		bigButton.setVisibility(View.INVISIBLE);
        foldButton.setVisibility(View.INVISIBLE);
        raiseButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * When calling is already all-in, raising is impossible, so the raise button stays invisible.
	 */
	private void showButtons() {
		bigButton.setVisibility(View.VISIBLE);
        foldButton.setVisibility(View.VISIBLE);
        if(!callIsAllIn)
        	raiseButton.setVisibility(View.VISIBLE);
        else
        	raiseButton.setVisibility(View.INVISIBLE);
	}
	
    /**
     * Android caches each created dialog by id until removeDialog, which is why the raise dialog
     * is removed before every show and after a submit.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        Builder builder = new AlertDialog.Builder(this);
        switch (id) {
        case RAISE_DIALOG:
            // The seek bar runs from 0 to chips minus the minimum, and progress maps to minimum
            // plus progress: with 500 chips and a minimum of 40, the maximum is 460 and progress
            // 100 means 140.
            raiseAmount = getMinBetAmount();
            
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.raise_dialog, (ViewGroup) findViewById(R.id.layout_root));
            
            final EditText amountText = (EditText) layout.findViewById(R.id.raise_dialog_amount);
            amountText.setText(String.valueOf(getMinBetAmount()));
            
            final SeekBar bar = (SeekBar) layout.findViewById(R.id.raise_dialog_bar);
            bar.setMax(getChipCount()-getMinBetAmount());
            
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// The fromUser check stops a loop, because the text watcher's own setProgress
					// calls arrive here with fromUser false and do not rewrite the text.
					if(fromUser) {
						raiseAmount = getMinBetAmount()+progress;
						amountText.setText(String.valueOf(raiseAmount));
					}
				}
			});
            
            
            defaultTextColor = amountText.getTextColors().getDefaultColor();
            
            amountText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				
				@Override
				public void afterTextChanged(Editable s) {
					// An empty field is invalid and leaves raiseAmount at its last valid value.
					if(s.length() > 0) {
						raiseValid = true;
						
						int val = Integer.parseInt(s.toString());
						
						// An amount above the stack is clamped, and setText runs this watcher
						// again with the clamped value: typing 800 with 500 chips leaves 500.
						if(val > getChipCount()) {
			                val = getChipCount();
			                amountText.setText(String.valueOf(val));
						}
						// Below the minimum the text turns red and submitting is blocked, but
						// raiseAmount is left unchanged.
						if(val < getMinBetAmount()) {
							raiseValid=false;
			            	amountText.setTextColor(Color.RED);
			            	bar.setProgress(0);
						} else {
							raiseAmount = val;
			            	amountText.setTextColor(defaultTextColor);
			            	bar.setProgress(val-getMinBetAmount());
						}
			            
					} else  {
						raiseValid=false;
					}
				}
			});
            
            builder.setView(layout);
            
            builder.setCancelable(true)
            .setPositiveButton(getRaiseBetorAllIn(), new DialogInterface.OnClickListener() {
                // Left empty because onShow installs the real click listener on this button.
                @Override
                public void onClick(final DialogInterface d, final int id) {

                }
            })
            .setNegativeButton(getString(R.string.raise_dialog_cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface d, final int id) {
                            d.dismiss();
                        }
                    })
            .setTitle(getString(R.string.raise_dialog_title));

            final AlertDialog di = builder.create();
            
            dialog = di;
            
            // the positive button keeps the dialog open while the amount is invalid
            di.setOnShowListener(new OnShowListener() {
				
				@Override
				public void onShow(DialogInterface dialog) {

                    Button b = di.getButton(AlertDialog.BUTTON_POSITIVE);
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (raiseValid) {
                    			// The dialog is discarded before the raise is sent, so the next
                    			// turn builds a new one.
                    			ClientActivity.this.removeDialog(RAISE_DIALOG);
                    			ClientActivity.this.onRaise(raiseAmount);
                            } else {
                                showToast("Minimum is " + getMinBetAmount());
                            }
                        }
                    });
                }
			});
            
            break;
        // Retrying starts a new ConnectTask, while declining or cancelling closes the screen.
        case RECONNECT_DIALOG:
            // set title
            builder.setTitle(R.string.client_reconnect_dialog_title)
            .setCancelable(true)
            .setMessage(R.string.client_reconnect_dialog_message)
            .setPositiveButton(R.string.client_reconnect_dialog_positive, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startConnectTask();
				}
            })
            .setNegativeButton(getString(R.string.client_reconnect_dialog_negative), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface d, final int id) {
                    d.dismiss();
					finish();
                }
            })
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			
			// create alert dialog
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
        return dialog;
	}
	
	/**
	 * This is the minRaise from the last itsYourTurn, used as both the dialog's default and its
	 * lowest accepted amount.
	 */
	private int getMinBetAmount() {
		return currentMinRaise;
	}

	public int getChipCount() {
		return chipCount;
	}
    
    /**
     * This is posted because callers such as youBet and startChips are not known to run on the
     * main thread.
     */
    private void updateChipCountView() {
    	getWindow().getDecorView().post(new Runnable() {
			
			@Override
			public void run() {
		    	chipCountView.setText(Integer.toString(getChipCount()));
			}
		});
	}

    private void triggerButtonAnimationOnMainThread() {
    	getWindow().getDecorView().post(new Runnable() {
    		
			@Override
			public void run() {
				triggerButtonAnimation();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// When the screen finishes before the connection completes, ConnectTask.onSuccess closes
		// the connection instead.
		if(serverInterface != null)
			serverInterface.close();
	}

	/**
	 * Shows the table background turned 90 degrees, so a w-by-h bitmap becomes h by w; the filter
	 * flag smooths the rotated pixels.
	 */
	private void rotateBackground() {
		ImageView img = (ImageView) findViewById(R.id.background);
		
		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.tablebackground);
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		Matrix mtx = new Matrix();
		mtx.postRotate(90);
		// rotating bitmap
		Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
		
		BitmapDrawable bmd = new BitmapDrawable(rotatedBMP);
		
		img.setImageDrawable(bmd);
	}

	@Override
	public void joinAccepted() {
		showMessage("Joined Game");
	}

	@Override
	public void joinDeclined() {
		showToast("Join declined. You are not part of this Game!");
		finish();
	}

	@Override
	public void startChips(int amount) {
		chipCount = amount;
		updateChipCountView();
	}

	@Override
	public void cardsDrawn(Card c1, Card c2) {
		glOverlay.receiveCards(c1,c2);
		glOverlay.requestRender();
	}

	@Override
	public void itsYourTurn(int currentHighBet, final int currentPlayerBet, final int minRaise) {
		this.currentHighBet = currentHighBet;
		this.currentOwnBet = currentPlayerBet;
		
		currentMinRaise = minRaise;
		this.raiseIsAllIn = currentMinRaise >= chipCount;
		this.callIsAllIn = currentHighBet-currentPlayerBet >= chipCount;
		// show buttons
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				raiseButton.setText(getRaiseBetorAllIn());
				bigButton.setText(getCheckCallOrAllIn());
				showButtons();
				// Resetting the flag first makes triggerButtonAnimation fly the buttons in, even
				// if an earlier turn left them shown.
				buttonsShown = false;
		    	triggerButtonAnimation();
		    	glOverlay.requestRender();
			}
		});
		// This runs on the calling thread without being posted.
		soundManager.itsYourTurn();
	}

	@Override
	public void newHandStarts() {
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
		    	hideButtons();
		    	glOverlay.requestRender();
			}
		});
	}

	/**
	 * Buttons that are flown in are flown out first, then all of them are hidden and the cards
	 * fade.
	 */
	@Override
	public void gamePaused() {
		getWindow().getDecorView().post(new Runnable() {
			
			@Override
			public void run() {
				// remove buttons
				if(buttonsShown) triggerButtonAnimation();
				hideButtons();
				glOverlay.fadeOutCards();
			}
		});
	}

	@Override
	public void youBet(int amount) {
		// Both the stack and this round's own bet change, so the check/call label reflects bets
		// placed since the turn began.
		chipCount-=amount;
        currentOwnBet+=amount;
		updateChipCountView();
	}

	@Override
	public void youWon(int amount) {
		chipCount+=amount;
		updateChipCountView();
		showMessage("You just won " + amount + "!");
		soundManager.winHand();
		glOverlay.fadeOutCards();
	}

	@Override
	public void youWonTheGame() {
		showMessage("You won the game!");
	}

	@Override
	public void youFolded() {
		// remove buttons
		if(buttonsShown) triggerButtonAnimationOnMainThread();
		glOverlay.fadeOutCards();
	}

	@Override
	public void youAreOut() {
		showMessage("You are out!");
		// remove buttons
		if(buttonsShown) triggerButtonAnimationOnMainThread();
		glOverlay.fadeOutCards();
	}

	@Override
	public void quit() {
		showToast("Server quit.");
		soundManager.quit();
		finish();
	}

    /**
     * Taps are ignored while the buttons are not flown in; the check is sent when own bet equals
     * the high bet, otherwise the call, and the buttons then fly out.
     */
    public void onBigButtonClick(final View v) {
        if (buttonsShown) {
        	if (currentHighBet == currentOwnBet) {
        		serverInterface.check();
        	} else {
        		updateChipCountView();
        		serverInterface.call();
        	}
    	    triggerButtonAnimationOnMainThread();
        }
    }

    /**
     * The fold is sent whether or not the buttons are shown; only the fly-out animation depends on
     * buttonsShown.
     */
    public void onFoldClick(final View v) {
    	if (buttonsShown) {
        	triggerButtonAnimationOnMainThread();
        }
    	serverInterface.fold();
    }

    public void onRaiseClick(final View v) {
    	if (buttonsShown && !this.callIsAllIn) {
    		// When the minimum raise takes the whole stack, no dialog is needed and the full chip
    		// count is sent.
    		if(!raiseIsAllIn) {
    			// A dialog cancelled on an earlier turn still holds that turn's amounts.
    			removeDialog(RAISE_DIALOG);
    			showDialog(RAISE_DIALOG);
    		}
    		else {
    			onRaise(getChipCount());
    		}
    	}
    }
    
    /**
     * Public because the raise dialog's positive button calls it after validation.
     */
    public void onRaise(int amount) {
		serverInterface.raise(amount);
		triggerButtonAnimationOnMainThread();
    }

    public void onFlopCardsClick(final View v) {
        glOverlay.flipCards();
    }

    private String getRaiseBetorAllIn() {
    	// "Bet" appears when no one has bet yet (high bet 0), "Raise" otherwise, and "All in"
    	// overrides both.
    	return raiseIsAllIn ? "All in" : currentHighBet == 0 ? "Bet" : "Raise";
    }
    
    private String getCheckCallOrAllIn() {
    	// For a high bet of 100 and an own bet of 20 the label reads "Call" on one line and 80 on
    	// the next.
    	return callIsAllIn ? "All in" : currentHighBet == currentOwnBet ? "Check" : "Call" + '\n' + (currentHighBet-currentOwnBet);
    }
    
    /**
     * This must run on the main thread; showButtons comes first so the buttons are visible for the
     * fly-in, and the raise button is not animated while callIsAllIn keeps it hidden.
     */
    public void triggerButtonAnimation() {
    	showButtons();
        if (!buttonsShown) {
            bigButton.startAnimation(animationBottomIn);
            foldButton.startAnimation(animationRightIn);
            if(!callIsAllIn) {
            	raiseButton.startAnimation(animationLeftIn);
            }
            buttonsShown = true;
        } else {
        	bigButton.startAnimation(animationBottomOut);
            foldButton.startAnimation(animationRightOut);
            if(!callIsAllIn) {
            	raiseButton.startAnimation(animationLeftOut);
            }
            buttonsShown = false;
        }
    }

    /**
     * The message fades in at once, starts fading out after 4 s and is hidden after 5 s, all on
     * the main thread.
     */
    private void showMessage(final String string) {
    	getWindow().getDecorView().post(new Runnable() {
    		
			@Override
			public void run() {
    	        winMessageText.setText(string);
    	        winMessageText.setVisibility(View.VISIBLE);
    	        winMessageText.startAnimation(fadeIn);

    	        getWindow().getDecorView().postDelayed(new Runnable() {
    	            @Override
    	            public void run() {
    	    	        winMessageText.startAnimation(fadeOut);
    	            }
    	        }, 4000);

    	        getWindow().getDecorView().postDelayed(new Runnable() {
    	            @Override
    	            public void run() {
    		            winMessageText.setVisibility(View.INVISIBLE);
    	            }
    	        }, 5000);
			}
		});
	}
    
    private void showToast(final String text) {
    	handler.post(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    /**
     * The provider injects the port and progress dialog, then init must be called before execute,
     * because call uses the address and the Server it creates.
     */
    static class ConnectTask extends RoboAsyncTask<ServerInterface> {

		String serverAddress;
		ClientActivity activity;
		String playerName;
		
		@Inject
		@Named("serverPort")
		int serverPort;

		@Inject
		ProgressDialog dialog;
		
		Server server;
		
		@Inject private ConnectTask() {
		}
		
		void init(ClientActivity activity, String serverAddress, String playerName) {
			this.serverAddress = serverAddress;
			this.activity = activity;
			this.playerName = playerName;
			this.server = new Server(activity);
		}
		
		@Override
		public ServerInterface call() throws Exception {
			Socket socket = new Socket(serverAddress, serverPort);
			
			server.init(socket);
			server.onPlayerWantsJoin(playerName);
			
			return server;
		}
		
		@Override
		protected void onPreExecute() throws Exception {
			dialog.setTitle("Connecting");
			dialog.setMessage("Connecting to " + serverAddress + "...");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					activity.finish();
				}
			});
			dialog.show();
		}
		
		@Override
		protected void onSuccess(ServerInterface t) throws Exception {
			activity.serverInterface = t;
			// A screen left while connecting found no connection to close when it was destroyed.
			if (activity.isFinishing()) t.close();
			
			dialog.dismiss();
			
			activity.onConnected();
		}

		@Override
		protected void onException(Exception e) {
			dialog.dismiss();
			
			Log.e("ClientActivity", "Exception while connecting: ", e);
			
			activity.showDialog(RECONNECT_DIALOG);
		}
    }
}
