package ch.ethz.inf.vs.poker.controllers;

import android.os.Handler;
import android.util.Log;

import ch.ethz.inf.vs.poker.activity.GameActivity;
import ch.ethz.inf.vs.poker.model.Card;
import ch.ethz.inf.vs.poker.model.Hand;
import ch.ethz.inf.vs.poker.model.Player;
import ch.ethz.inf.vs.poker.model.Pot;
import ch.ethz.inf.vs.poker.model.Table;
import ch.ethz.inf.vs.poker.sound.SoundManager;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Singleton
public class GameController implements GameListener {

    @Inject
    private LobbyController lobbyController;
    @Inject
    SoundManager soundManager;    //TODO: move to view

    private List<Player> players;
    private Table table;

    private Handler mainThreadQueue;

    enum State {
        PRE_FLOP,
        FLOP,
        TURN,
        RIVER,
        SHOWDOWN,
        ALL_FOLDED,
        GAME_PAUSED,
        GAME_FINISHED
    }

    private boolean gameOver;
    private boolean gamePaused;
    private boolean fastForward;
    private boolean handsShown;
    private boolean winnerSoundPlayed = false;

    //Use HashMaps to cope with 0 entries (play currently not in betting set)
    private HashMap<Player, Integer> roundBets = new HashMap<>();
    private int lastRaise;     //last raised amount

    private GameActivity gameView;

    private boolean isGameRunning;    // Whether game is currently running

    private State gameState = State.PRE_FLOP;

    @Inject
    public GameController() {
    }

    public void setActivity(GameActivity activity) {
        mainThreadQueue = new Handler();
        gameView = activity;
        table = new Table(10, 20);       //TODO: don't hardcode?
        gameOver = false;
        setPlayers(lobbyController.getLobby().getPlayers());
    }

    public void startGame() {
        for (Player p : players) {
            p.setChipCount(1000);
            lobbyController.playerToClient.get(p).startChips(1000);
        }

        setGameRunning(true);
        updateGameState();
    }

    public synchronized void step() {
        boolean next = table.nextPlayer();
        invalidateTableView();
        if (next && table.getActivePlayers().size() > 1 && !fastForward) {
            notifyActivePlayer(); // Next player's turn
        } else {
            // betting round is over
            if(!gamePaused) {
            	calculatePots();
                consolidatePots();
                gameView.getCardsView().collapseBets();
                if (table.getActivePlayers().size() == 1) {
                	setGameState(State.ALL_FOLDED);
                }
                updateGameState();
            }
        }
        invalidateTableView();
    }

    /* Init a new round of betting */
    public void initNewRound() {
        table.setCurrentHighBet(0);
        roundBets.clear();
        lastRaise = table.getBigBlind();
        for (Player p : table.getActivePlayers()) {
            p.setCurrentBet(0);
            p.setHadTurn(false);
        }

        // reset player actions (used by view only)
        for(Player player : players){
            player.setLastAction(null);
        }

	    // show the players hands if only all-in players remain
        if (!fastForward && (table.getActivePlayers().size() - table.getAllInPlayers().size() < 2)) {
            fastForward = true;
            handsShown = true;
            gameView.getCardsView().showCards(table.getActivePlayers());
        }

        determineStartPlayer();
    }


    /* new hand shall be initiated */
    public void initNewHand() {

        if (!gameOver)
            soundManager.newRound();

        int sum = 0;
        for (Player p : players) {
            sum += p.getChipCount();
        }

        if (sum != players.size() * 1000) {
            Log.e("ChipCount", "Total chips don't add up! Current total ChipCount: " + sum + " but should be " + players.size() * 1000);
            throw new RuntimeException("Total chips don't add up!");
        }

        //reinit players
        for (Player p : players) {
            p.setFolded(false);
            p.setNew(false);
            if (p.getChipCount() == 0) {
                p.setOut(true);
                //Send you are out message to client
                if (!p.hasLoseMessageSent()) {
                    lobbyController.playerToClient.get(p).youAreOut();
                    p.setLoseMessageSent(true);
                }
            }
        }

        //send new hand notification to active players
        for (Player p : table.getActivePlayers()) {
            lobbyController.playerToClient.get(p).newHandStarts();
        }

        table.resetHand();
        table.nextDealer();
        table.getCardStack().reset();
        table.getPots().clear();
        fastForward = false;
        handsShown = false;

        if (players.size() - table.getLosers().size() == 1) {
            gameOver = true;

            //The last active player of this round will be the winner!
            table.setActivePlayer(null);
            invalidateTableView();
        } else if(table.getActivePlayers().size()==1){  // last player left but isn't game over
            gamePaused = true;

            table.setActivePlayer(null);
            invalidateTableView();
        }else {
            gameOver = false;
            dealCardsToPlayers();
            initNewRound();

            /* set the blind bets */
            table.setCurrentHighBet(table.getBigBlind());
            Player sb = table.getSmallBlindPlayer();
            Player bb = table.getBigBlindPlayer();
            Player nbb = table.getNextToBigBlindPlayer();

            playerBets(sb, table.getSmallBlind(), 0);
            playerBets(bb, table.getBigBlind(), 300);

            table.setActivePlayer(nbb);
        }
    }

    /* Only determine next player */
    private boolean determineStartPlayer() {

        int playerIter = 0;
        int sb = players.indexOf(table.getSmallBlindPlayer());
        Player startPlayer = null;

        if (table.getSmallBlindPlayer().hasFolded()) {
            //Find the next player after the SB that has not folded
            playerIter = (sb + 1) % players.size();
            while (sb != playerIter) {
                Player p = players.get(playerIter);
                if (!p.hasFolded()) {
                    startPlayer = p;
                    break;
                }
                playerIter = (playerIter + 1) % players.size();
            }
        } else {
            startPlayer = table.getSmallBlindPlayer();

        }

        boolean result;
        if (startPlayer != null) {
            table.setActivePlayer(startPlayer);
            invalidateTableView();
            result = true;
        }else {
            table.setActivePlayer(null);
            invalidateTableView();
            result = false;
        }

        return result;

    }

    //region Betting

    /**
     * Bets a given amount of money on a player and updates player statistics and round information.
     * If the player has fewer chips that the amount wants to bet, all chips will be used.
     *
     * @param player Player that wants to bet
     * @param amount Amount of money to bet
     */
    public void playerBets(Player player, int amount, int delay) {
        int actualBet = doBet(player, amount);
        lobbyController.playerToClient.get(player).youBet(actualBet);
        showBet(player, player.getCurrentBet(), delay);
        invalidateTableView();
    }

    /**
     * Do a bet.
     *
     * @param player Player to bet.
     * @param amount Amount to bet.
     * @return The actual bet (can be less than amount if player does not have enough chips)
     */
    public int doBet(Player player, int amount) {
        int actualBet;
        if (player.getChipCount() < amount) {
            actualBet = player.getChipCount();
        } else {
            actualBet = amount;
        }

        player.addToCurrentBet(actualBet);
        roundBets.put(player, player.getCurrentBet());

        if (player.getCurrentBet() > table.getCurrentHighBet()) {

            lastRaise = player.getCurrentBet() - table.getCurrentHighBet();
            table.setCurrentHighBet(player.getCurrentBet());
        }

        return actualBet;
    }

    /**
     * Calculates the minimum raise a player can do.
     *
     * @param player Player that may want to raise
     * @return Minimum amount of money the player has to raise
     */
    private int calcMinRaiseForPlayer(Player player) {
        return table.getCurrentHighBet() - player.getCurrentBet() + lastRaise;
    }

    //endregion
    //region Pot handling

    /**
     * Calculates all pots at the end of a betting round.
     * This may be: main pot, and side pots if there are all-in players.
     */
    public void calculatePots() {


        ArrayList<Integer> bets = new ArrayList<>(roundBets.values());
        ArrayList<Player> bettingPlayers = new ArrayList<>(roundBets.keySet());
        Collections.sort(bets);

        if (bets.isEmpty())
            return;

        int minBet = bets.get(0);

        //eliminate edge case of index out of bounds. Can happen that all_in bet (< CallingBet) sets next round
        boolean newPot = false;
        Pot activePot;
        if (table.getPots().isEmpty()) {
            activePot = new Pot();
            newPot = true;
        } else
            activePot = table.getPots().get(table.getPots().size() - 1);
        // A player who is all in has no claim to later bets, so their pot takes no more chips.
        for (Player p : activePot.getInvolvedPlayers()) {
            if (p.isAllIn()) {
                activePot = new Pot();
                newPot = true;
                break;
            }
        }

        while (minBet > 0) {
            for (Player p : bettingPlayers) {
                if (p.getCurrentBet() >= minBet && minBet > 0) {
                    activePot.addChipsToPot(minBet);
                    activePot.addInvolvedPlayer(p);
                    p.setCurrentBet(p.getCurrentBet() - minBet);
                }
            }

            if(newPot)
                table.getPots().add(activePot);

            for (int i = 0; i < bets.size(); i++) {
                bets.set(i, bets.get(i) - minBet);
            }

            boolean finished = true;
            for (int i = 0; i < bets.size(); i++) {
                if (bets.get(i) > 0) {
                    minBet = bets.get(i);
                    finished = false;
                    break;
                }
            }

            if (finished || minBet == 0)
                break;

            //Switch to new pot
            //Todo: do Tests with that (always current pot)
            activePot = new Pot();
            newPot = true;

        }

    }

    public void determineWinnerHands(){

        for (int i = table.getPots().size() - 1; i >= 0; i--) {
            Pot activePot = table.getPots().get(i);

            //Build array of involved player's hands
            ArrayList<Hand> involvedHands = new ArrayList<>();

            // A pot whose contenders have all folded goes to the best hand still in the hand.
            List<Player> contenders = activePot.getInvolvedActivePlayer();
            if (contenders.isEmpty()) contenders = table.getActivePlayers();
            for (Player p : contenders) {
                ArrayList<Card> involvedCards = new ArrayList<>();
                involvedCards.add(p.getCard1());
                involvedCards.add(p.getCard2());
                involvedCards.addAll(table.getCards());

                Hand playerHand = new Hand(involvedCards);
                playerHand.setPlayer(p);         // Set the hand owners player

                involvedHands.add(playerHand);
            }

            //determine best hand. Sorting is only used as helper, all other hands are also checked for same value
            Collections.sort(involvedHands);

            if(involvedHands.isEmpty()) {
                Log.e("determineWinnerHands", "involved hands empty. This should not happen!");
            }

            Hand winnerHand = involvedHands.get(involvedHands.size() - 1);
            activePot.addWinnerHand(winnerHand);

            //Check if other hands are same quality
            if (involvedHands.size() > 1)
            {
                for (int j = involvedHands.size() - 2; j >= 0; j--) {
                    Hand hand = involvedHands.get(j);
                    if (hand.compareTo(winnerHand) == 0) {
                        activePot.addWinnerHand(hand);
                    }
                }
            }
        }
    }

    /**
     * Consolidates pots to a minimum amount.
     * This includes removing useless pots and merging them to other pots for same players.
     */   //Todo: test that
    public void consolidatePots() {
        List<Pot> oldPots = new ArrayList<>(table.getPots());
        List<Pot> newPots = table.getPots();

        newPots.clear();
        boolean foundGoodPot;

        for (Pot p : oldPots) {
            foundGoodPot = false;

            Set<Player> oldPlayerSet = new HashSet<>(p.getInvolvedActivePlayer());
            for (Pot np : newPots) {
                Set<Player> newPlayerSet = new HashSet<>(np.getInvolvedActivePlayer());

                if (newPlayerSet.equals(oldPlayerSet)) {
                    foundGoodPot = true;
                    np.addChipsToPot(p.getChipCount());
                    break;
                }
            }

            if (!foundGoodPot)
                newPots.add(p);
        }
    }

    /**
     * Awards all Players involved in winner hands various pots.
     * This can handle pots for different players and multiple winners for each pot.
     */
    public void distributePots() {

        // show all cards if necessary
        if (!handsShown) {
            gameView.getCardsView().showCards(table.getActivePlayers());
        }

        try{
            // wait 1.5 sec.
            sleep(1500);

            //Add pots from highest to lowest altogether // Todo: animate
            for (int i = table.getPots().size() - 1; i >= 0; i--) {
                Pot pot = table.getPots().get(i);
                List<Player> winningPlayers = new ArrayList<Player>();

                for (Hand h : pot.getWinnerHands()) {
                    h.getPlayer().addToChipCount(pot.getChipsPerWinner());

                    winningPlayers.add(h.getPlayer());
                }
                // The chips an uneven split leaves over go to the first winner, so none are lost.
                winningPlayers.get(0).addToChipCount(pot.getChipCount() - pot.getChipsPerWinner() * winningPlayers.size());

                // show combination to clients
                if(pot.getInvolvedActivePlayer().size() > 1) {
                    gameView.getCardsView().showWinningHands(pot.getWinnerHands());
                }

                sleep(2000);

                // Special treatment for last pot to avoid weird view effect
                if (i == 0)
                    gameView.getCardsView().movePotToPlayers(winningPlayers, pot.getChipsPerWinner(), false);
                else
                    gameView.getCardsView().movePotToPlayers(winningPlayers, pot.getChipsPerWinner(), true);

                // inform clients
                for (Player p: winningPlayers){
                    lobbyController.playerToClient.get(p).youWon(pot.getChipsPerWinner());
                }

                //wait 4 seconds
                sleep(4000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Edge case: If only one player remain after betting
     */
    private void onePlayerLeft() {
        Player winner = table.getActivePlayers().get(0);
        ArrayList<Player> winnerList = new ArrayList<>();
        winnerList.add(winner);

        for (int i = table.getPots().size() - 1; i >= 0; i--) {
            Pot pot = table.getPots().get(i);
            winner.addToChipCount(pot.getChipCount());

            if(i==0)
                gameView.getCardsView().movePotToPlayers(winnerList,pot.getChipCount(), false);
            else
                gameView.getCardsView().movePotToPlayers(winnerList,pot.getChipCount(), true);

            lobbyController.playerToClient.get(winner).youWon(pot.getChipCount());

            try{
                sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //endregion 


    /**
     * Deal 2 cards to each active player (client).
     */
    public void dealCardsToPlayers() {
        for (Player p : table.getActivePlayers()) {
            p.setCard1(table.getCardStack().pop());
	        p.setCard2(table.getCardStack().pop());
            lobbyController.playerToClient.get(p).cardsDrawn( p.getCard1(),  p.getCard2());
		}
	}

    /**
     * Notify client that it is their turn.
     */
    private void notifyActivePlayer() {
        Player activePlayer = table.getActivePlayer();
        activePlayer.setHadTurn(true);

        if (activePlayer.hasFolded() || activePlayer.isAllIn() || fastForward || table.getActivePlayers().size() == 1) {
            step();
        } else {
            ClientInterface client = lobbyController.playerToClient.get(activePlayer);
            client.itsYourTurn(table.getCurrentHighBet(),
                    activePlayer.getCurrentBet(),
                    calcMinRaiseForPlayer(activePlayer));

            invalidateTableView(); //update GUI
        }
    }

    //region Getters and Setters

    public void setView(GameActivity view) {
        gameView = view;
    }

    public void setPlayers(List<Player> players) {
        this.players = players;

        table.clearPlayer();
        for (Player p : players) {
            table.addPlayer(p);
        }
    }

    public List<Player> getPlayers() {
        return players;
    }

    public boolean isGameRunning() {
        return isGameRunning;
    }

    public void setGameRunning(boolean isGameRunning) {
        this.isGameRunning = isGameRunning;
    }

    //endregion 


    private synchronized void updateGameState() {
    	try {
	    	switch (gameState) {
	    	case PRE_FLOP:
			   	setGameState(State.FLOP);
				
		    	//first ask if new hand shall be initiated
		    	initNewHand();
	    		
	    		// check if maybe game is over, enter finished state
	    		if(gameOver) {
		    		setGameState(State.GAME_FINISHED);
		           	updateGameState();
	    		}
	    		
	    		// if only one player left enter paused state
	    		else if(gamePaused) {
		    		setGameState(State.GAME_PAUSED);
		           	updateGameState();
	    		}
	    		
	    		// else deal the cards
	    		else {
	    			gameView.getCardsView().distributeCards();
	    			sleep(2000);
	    			notifyActivePlayer();
	    		}
		    	break;
		    case FLOP:
				// wait a sec...
				sleep(1000);

				// next block: change state, add flop cards to table
				setGameState(State.TURN);
				soundManager.newCardDrawn();
				table.drawFlop();
				gameView.getCardsView().drawFlop(table.getFlop1(), table.getFlop2(), table.getFlop3());

				initNewRound();

				//Start next player (active player is correctly set)
				sleep(2000);
				notifyActivePlayer();

				break;
		    case TURN:  
				// wait a sec...
				sleep(1000);

				// next block: change state, add turn card to table
				setGameState(State.RIVER);
				soundManager.newCardDrawn();
				table.drawTurn();
				gameView.getCardsView().drawTurn(table.getTurn());

				initNewRound();

				//Start next player (active player is correctly set)
				sleep(2000);
				notifyActivePlayer();

		    	break;
		    case RIVER: 
				// wait a sec...
				sleep(1000);

				// next block: change state, add river card to table
				setGameState(State.SHOWDOWN);
				soundManager.newCardDrawn();
				table.drawRiver();
				gameView.getCardsView().drawRiver(table.getRiver());

				initNewRound();

				//Start next player (active player is correctly set)
				sleep(2000);
				notifyActivePlayer();

		    	break;
		    case SHOWDOWN: 
		    	// wait a sec...
				sleep(1000);
				
				//change state
				setGameState(State.PRE_FLOP);
				//no one calls next player, we are done
				
				// determine winners
				determineWinnerHands();

				// cards may be shown instead of skipping showdown
		    	distributePots();

		    	// clean table view
		    	gameView.getCardsView().cleanup();

				sleep(1000);
		    	//start next hand
		    	updateGameState();
		    	break;
		    case ALL_FOLDED:
		    	// wait a sec...
		    	sleep(1000);
		    	
		    	// change back state, but remove information from table
		    	if(gamePaused) {
		    		setGameState(State.GAME_PAUSED);
		    	} else {
		    		setGameState(State.PRE_FLOP);
		    	}

                onePlayerLeft();

		    	//cleanup view
		    	gameView.getCardsView().cleanup();

		    	// wait a sec...
		    	sleep(1000);
		    	   	
		    	// proceed with next hand
		    	updateGameState();
		    	
		    	break;
	    	case GAME_PAUSED:
	    		// notify all players who are still in the game
                for (Player p: players){
                    if(!p.hasLeftGame()) {
                        ClientInterface c = lobbyController.playerToClient.get(p);
                        if(c!= null)
	                        c.gamePaused();
                    }
                }
                showMessage("Game paused.");
	    		break;
	    	case GAME_FINISHED:
	    		// check if winner sound was played so far
	    		if(!winnerSoundPlayed) {
		    		soundManager.endOfGame();
		    		
		    		// who is the winner? ;-)
		    		Player winner = null;
		    		for(Player p: players) {
		    			if(p.getChipCount() > 0) {
		    				winner = p;
		    			}
		    		}

		    		// show message and stop players ...
		    		showMessage(winner.getName() + " won the game!");
		    		lobbyController.playerToClient.get(winner).youWonTheGame();
		    		
		    		winnerSoundPlayed = true;
	    		}
	    		break;
	    	}
	    	
    	} catch (InterruptedException e) {
    			e.printStackTrace();
    	}
    }
    
    /**
     * Waits on the game thread; when the host went back to the lobby meanwhile, the game was reset
     * and this thread must not go on with the old hand, so it ends here.
     */
    private void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
        if (!isGameRunning()) throw new InterruptedException("Game was reset");
    }

    private void showMessage(final String string) {
    	mainThreadQueue.post(new Runnable() {
			@Override
			public void run() {
				gameView.getTableView().setMessage(string);
				gameView.getTableView().invalidate();
			}
    	});
    }
    
    private void hideMessage() {
    	mainThreadQueue.post(new Runnable() {
			@Override
			public void run() {
				gameView.getTableView().setMessage(null);
				gameView.getTableView().invalidate();
			}
    	});
	}

    public void resetController(){
        setGameRunning(false);
        gamePaused = false;
        gameState = State.PRE_FLOP;
        table = null;
        winnerSoundPlayed=false;
    }
    
    public void terminateConnections() {
    	// Shutdown all players, iterating over a copy of the clients
    	for(ClientInterface c : new ArrayList<>(lobbyController.playerToClient.values())) {
    		c.quit();
    	}
	}

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public synchronized State getGameState() {
        return gameState;
    }

    public synchronized void setGameState(State gameState) {
        this.gameState = gameState;
    }

    public void showBet(final Player player, final int amount, int delay) {

        mainThreadQueue.postDelayed(new Runnable() {
            @Override
            public void run() {
                gameView.getCardsView().setBet(player, amount);
            }
        }, delay);
    }

    private void invalidateTableView() {
        mainThreadQueue.post(new Runnable() {
            @Override
            public void run() {
                gameView.getTableView().invalidate();
            }
        });
    }

    //region Control events

    public synchronized boolean onPlayerReEntersTable(ClientInterface client, String name) {
        boolean ack = false;
        Player player = null;

        // search disconnected player with that name
        for(Player p : players) {
            if(p.getName().equals(name) && p.hasLeftGame()) {
                player = p;
                ack = true;
            }
        }

        if(ack) {
            // update the relevant booleans
            player.setNew(true);
            player.setLeftGame(false);
            player.setFolded(true);

            // register new client to this player
            lobbyController.playerToClient.put(player, client);
            lobbyController.clientToPlayer.put(client, player);

            // tell the client its chip count
            client.startChips(player.getChipCount());

            // if game was paused previously and now there are at least 2 players, resume game
            if(!gameOver && gamePaused && table.getPlayers().size() - table.getLeftPlayers().size() > 1
                    && !player.hasLost()) {
            	
            	gamePaused = false;
            	gameState = State.PRE_FLOP;
            	hideMessage();
            	updateGameState();
            }
        }

        return ack;
    }

    public synchronized void onPlayerLeftTable(Player player) {
        if(player != null) {

            player.setLeftGame(true);
            player.setFolded(true);
        }

        // pause if fewer than two players remain, otherwise move on if the leaving player was on turn
        if(!gameOver && !gamePaused && table.getPlayers().size() - table.getLeftPlayers().size() <= 1) {
        	step();
            gamePaused = true;
            gameState = State.GAME_PAUSED;
        } else if (!gameOver && (table.getActivePlayer() == player || table.getActivePlayers().size() == 1)){
        	step();
        }
    }

    @Override
    public synchronized void onPlayerFolded(ClientInterface client) {
        Player player = lobbyController.clientToPlayer.get(client);
        if (player == table.getActivePlayer() && isGameRunning()) {
            player.setFolded(true);
            player.setLastAction(Player.Action.Fold);
            client.youFolded();

            invalidateTableView();
            soundManager.fold();
            step();
        }
    }

    @Override
    public synchronized void onPlayerChecked(ClientInterface client) {
        Player player = lobbyController.clientToPlayer.get(client);
        if (player == table.getActivePlayer() && isGameRunning()) {
            player.setLastAction(Player.Action.Check);

            invalidateTableView();
            soundManager.check();
            step();
        }
    }

    @Override
    public synchronized void onPlayerRaised(ClientInterface client, int amount) {
        Player player = lobbyController.clientToPlayer.get(client);
        if (player == table.getActivePlayer() && isGameRunning()) {
            if (amount <= 0 || (amount < calcMinRaiseForPlayer(player) && amount < player.getChipCount())) {
                return;
            }
            playerBets(player, amount, 0);

            if(player.getChipCount() == 0) {
                player.setLastAction(Player.Action.AllIn);
            } else {
                player.setLastAction(Player.Action.Raise);
            }

            invalidateTableView();
            soundManager.raise();
            step();
        }

    }

    @Override
    public synchronized void onPlayerCalled(ClientInterface client) {
        Player player = lobbyController.clientToPlayer.get(client);
        if (player == table.getActivePlayer() && isGameRunning()) {
            playerBets(player, (table.getCurrentHighBet() - player.getCurrentBet()), 0); // handles all in player

            if(player.getChipCount() == 0) {
                player.setLastAction(Player.Action.AllIn);
            } else {
                player.setLastAction(Player.Action.Call);
            }

            invalidateTableView();
            soundManager.call();
            step();
        }
    }

    //endregion 

}
