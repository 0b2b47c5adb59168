import java.util.Vector;

/**
 * One seat's hand. A null slot in cards marks a card already played or removed. Suits are
 * 0 clubs, 1 diamonds, 2 spades and 3 hearts; ranks run from 2 to 14 (11 jack, 12 queen, 14 ace).
 */
public final class PlayerHand {

	private GameSession game;
	public PlayingCard[] cards;
	/**
	 * Per-suit scratch space shared by findCardIndex and pickCardIndex.
	 */
	private int[] candidateIndexes = new int[4];
	private int cardCount; // total cards for a player
	private String name;
	public int points = 0;
	public int remaining = 0; // remaining cards on hand
	private int heartsTaken=0;
	private boolean tookQueen=false;
	private boolean holdsQueenOfSpades=false;
	public Vector wonCards = new Vector();

	public PlayerHand(GameSession game, String name, int cardCount){
		this.game = game;
		this.name = name;
		this.cards = new PlayingCard[cardCount];
		this.cardCount = cardCount;
		points = 0;
	}

	/**
	 * Copies count entries starting at deck[start], mapped through GameSession.deck. count must
	 * not exceed the array size fixed in the constructor.
	 */
	public final void loadCards(int[] deck, int start, int count){
		remaining = count;
		heartsTaken=0;
		tookQueen=false;

		cardCount = count;

		int j = 0;
		for(int i=start; i<start + cardCount; ++i){
			cards[j++] = GameSession.deck[deck[i]];
		}

		sortHand();
	}

	/**
	 * Selection sort: the lowest remaining card is pulled out by isBefore, once per slot. Every
	 * slot must be non-null here, or the queen check below throws.
	 */
	private void sortHand(){
		holdsQueenOfSpades=false;
		PlayingCard[] cardsSet = new PlayingCard[cards.length];

		for(int i=0; i<cardsSet.length; ++i){
			cardsSet[i] = removeLowestCard();
		}

		cards = cardsSet;

		for(int i=0; i<cards.length; ++i){
			if(cards[i].suit==2 &&  cards[i].rank==12){
				holdsQueenOfSpades=true;
			}
		}
	}

	/**
	 * Swaps the three cards the other player picks for the three cards at data's indexes here.
	 * data must hold exactly three indexes. After both hands are re-sorted, data is overwritten
	 * with the new positions of the received cards in this hand.
	 */
	public final int[] swapCards(PlayerHand player, int[] data){
		int[] selected = player.chooseCardsToPass();

		PlayingCard[] swap = new PlayingCard[3];
		PlayingCard tmp = player.cards[selected[0]];
		player.cards[selected[0]] = cards[data[0]];
		cards[data[0]] = tmp;
		swap[0] = tmp;

		tmp = player.cards[selected[1]];
		player.cards[selected[1]] = cards[data[1]];
		cards[data[1]] = tmp;
		swap[1] = tmp;

		tmp = player.cards[selected[2]];
		player.cards[selected[2]] = cards[data[2]];
		cards[data[2]] = tmp;
		swap[2] = tmp;

		sortHand();
		player.sortHand();

		for(int i=0; i<data.length; ++i)
			data[i] = findCard(swap[i].suit, swap[i].rank);

		return data;
	}

	/////////////////////////////////
	// ALGORITHM FOR CARD SWAPPING //
	/////////////////////////////////
	
	// Collect card indexes to pass during swapping cards.
	private int collectIndexes(int[] data, int i, int suit, boolean down){
		// Appends matching indexes from data[i] onward and returns the new fill count, stopping at
		// 3. down scans queen to ace; otherwise ace down to jack.
		int cardIndex = -1;

		if(down){		
			// Queen, king and ace, lowest rank first
			for(int j=12; j<=14; ++j){
				if((cardIndex = findCard(suit, j)) != -1){
					data[i++] = cardIndex;
				}

				if(i >= 3){
					return i;
				}
			}
		}
		else{
			// Ace down to jack, highest rank first
			for(int j=14; j>=11; --j){
				if((cardIndex = findCard(suit, j)) != -1){
					data[i++] = cardIndex;
				}

				if(i >= 3){
					return i;
				}
			}
		}

		return i;
	}

	// Choose cards to pass during swapping cards.
	private int[] chooseCardsToPass(){
		// Priority order: spades Q, K, A; then hearts, diamonds and clubs, each from ace down to
		// jack.
		int[] data = new int[3];
		int i=0;
		int j=13;

		data[0] = -1;
		data[1] = -1;
		data[2] = -1;

		// Check if the player has high spades to pass.
		if((i = collectIndexes(data, i, 2, true)) >= 3){
			return data;
		}

		// Check if the player has high hearts to pass.
		if((i = collectIndexes(data, i, 3, false)) >= 3){
			return data;
		}

		// Check if the player has high diamonds to pass.
		if((i = collectIndexes(data, i, 1, false)) >= 3){
			return data;
		}

		// Check if the player has high clubs to pass.
		if((i = collectIndexes(data, i, 0, false)) >= 3){
			return data;
		}

		// Fill the remaining slots with the highest card positions not chosen yet.
		while(--j >= 0){
			if(j != data[0] && j != data[1]){
				data[i++] = j;
				
				if(i >= 3) return data;
			}
		}

		return data;
	}

	/**
	 * Returns null when every slot is already empty.
	 */
	private PlayingCard removeLowestCard(){
		PlayingCard smallest = null;
		int smallestIndex = -1;

		for(int i=0; i<cards.length; ++i){

			if(smallest == null){
				if(cards[i] != null){
					smallest = cards[i];
					smallestIndex = i;
				}
			}
			else if(cards[i] != null && cards[i].isBefore(smallest)){
				smallest = cards[i];
				smallestIndex = i;
			}
		}

		if(smallestIndex != -1)
			cards[smallestIndex] = null;

		return smallest;
	}

	public final String toString(){
		return name;
	}

	public final void addPoints(int d){
		points += d;
	}

	public final PlayingCard getCard(int which){
		return cards[which];
	}

	/**
	 * Unlike removeAt, this does not update holdsQueenOfSpades or heartsBroken.
	 */
	public final PlayingCard removeCard(int type, int rank){
		for(int i=0; i<cards.length; ++i){
			if(cards[i] != null && cards[i].suit == type && cards[i].rank == rank){
				PlayingCard tmp = cards[i];
				cards[i] = null;

				remaining--;

				return tmp;
			}
		}

		return null;
	}

	// Choose a card to play.
	public final PlayingCard chooseCardToPlay(){
		int index = -1;
		
		// Check if the player holds the queen of spades.
		if(holdsQueenOfSpades){
			// Hearts have been played already.
			if(game.heartsBroken){
				// Once hearts are in play, the first heart is played if it is jack or lower. A
				// higher heart is played only if yourSeat's first heart outranks the first heart
				// of each other seat; a seat without hearts reports -1.
				int heartIndex;

				// Check if the player has a safe heart to play.
				if((heartIndex = findSuitIndex(3)) != -1){
					// Check if the card is lower or equal to Jack.
					if(cards[heartIndex].rank <= 11){
						index = heartIndex;
					}
					else{
						// Check if the player has the highest in heart.
						int yourLowestHeart = game.yourSeat.getRankInSuit(3);
						
						if(yourLowestHeart != -1 &&
								yourLowestHeart > game.leftSeat.getRankInSuit(3) &&
								yourLowestHeart > game.upSeat.getRankInSuit(3) &&
								yourLowestHeart > game.rightSeat.getRankInSuit(3)){

							index = heartIndex;
						}
					}
				}
				
				// Otherwise play the lowest club, diamond or heart.
				if(index == -1 && (index = findCardIndex(true, true, false, true)) == -1){
					// Check if we have spades to play.
					index = findCardIndex(false, false, true, false);
				}
			}
			// Keep the queen of spades.
			else{
				// Check if the player has clubs or diamonds to play.
				if((index = findCardIndex(true, true, false, false)) == -1){
					// Check if the player has spades to play.
					if((index = findCardIndex(false, false, true, false)) == -1){
						// Check if the player has hearts to play.
						index = findCardIndex(false, false, false, true);
					}
				}
			}
		}
		// Player does not have queen of spades, so just play safe.
		else{
			if(game.heartsBroken){
				int heartIndex;

				// Check if the player has a safe heart to play.
				if((heartIndex = findSuitIndex(3)) != -1){
					// Check if the card is lower or equal to Jack.
					if(cards[heartIndex].rank <= 11){
						index = heartIndex;
					}
					else{
						// Check if the player has the highest in heart.
						int yourLowestHeart = game.yourSeat.getRankInSuit(3);
						
						if(yourLowestHeart != -1 &&
								yourLowestHeart > game.leftSeat.getRankInSuit(3) &&
								yourLowestHeart > game.upSeat.getRankInSuit(3) &&
								yourLowestHeart > game.rightSeat.getRankInSuit(3)){

							index = heartIndex;
						}
					}
				}
				
				// Otherwise play the lowest card of any suit.
				if(index == -1){
					index = findCardIndex(true, true, true, true);
				}
			}
			else{
				// Check if the player has clubs, diamonds or spades to play.
				if((index = findCardIndex(true, true, true, false)) == -1){
					// Check if the player has hearts to play.
					index = findCardIndex(false, false, false, true);
				}
			}
		}
		
		PlayingCard selected = null;

		// index -1 returns null and leaves the hand untouched.
		if(index >= 0 && index < cards.length){
			selected = cards[index];
			removeAt(index);
		}

		return selected;
	}


	// Index of the lowest ranked card among the first card of each allowed suit.
	private int findCardIndex(boolean clubs, boolean diamonds, boolean spades, boolean hearts){
		// Takes the first card of each allowed suit and returns the one with the lowest rank. 15
		// is above ace, so any real card wins. Ties go to the lower suit number because the
		// comparison is strict.
		int smallestIndex = -1;
		int totalCards = 0;

		for(int j=0; j<candidateIndexes.length; ++j)
			candidateIndexes[j] = -1;

		if(clubs)
			totalCards += ((candidateIndexes[0] = findSuitIndex(0)) != -1) ? 1 : 0;

		if(diamonds)
			totalCards += ((candidateIndexes[1] = findSuitIndex(1)) != -1) ? 1 : 0;

		if(spades)
			totalCards += ((candidateIndexes[2] = findSuitIndex(2)) != -1) ? 1 : 0;

		if(hearts)
			totalCards += ((candidateIndexes[3] = findSuitIndex(3)) != -1) ? 1 : 0;

		if(totalCards == 0)
			return -1;

		int lowestRank = 15;

		for(int i=0; i<candidateIndexes.length; ++i){
			if(candidateIndexes[i] != -1){
				if(cards[candidateIndexes[i]].rank < lowestRank){
					lowestRank = cards[candidateIndexes[i]].rank;
					smallestIndex = candidateIndexes[i];	
				}
			}
		}

		return smallestIndex;
	}

	private int findSuitIndex(int type){
		for(int i=0; i<cards.length; ++i){
			if(cards[i] != null && cards[i].suit == type){
				return i;
			}
		}

		return -1;
	}

	// Get the rank of the first card
	// of the given suit, -1 if there is none.
	private int getRankInSuit(int type){
		for(int i=0; i<cards.length; ++i){
			if(cards[i] != null && cards[i].suit == type){
				return cards[i].rank;
			}
		}

		return -1;
	}

	// Index of a randomly chosen card among the last card of each allowed suit.
	private int pickCardIndex(boolean clubs, boolean diamonds, boolean spades, boolean hearts){
		int totalCards = 0;

		for(int j=0; j<candidateIndexes.length; ++j)
			candidateIndexes[j] = -1;

		if(clubs)
			totalCards += ((candidateIndexes[0] = findLastSuitIndex(0)) != -1) ? 1 : 0;

		if(diamonds)
			totalCards += ((candidateIndexes[1] = findLastSuitIndex(1)) != -1) ? 1 : 0;

		if(spades)
			totalCards += ((candidateIndexes[2] = findLastSuitIndex(2)) != -1) ? 1 : 0;

		if(hearts)
			totalCards += ((candidateIndexes[3] = findLastSuitIndex(3)) != -1) ? 1 : 0;

		if(totalCards == 0)
			return -1;

		// A target of 0 or 1 selects the first candidate, 2 the second, and so on. A target above
		// the number of candidates returns -1.
		int target = GameSession.randomIndex(totalCards);

		for(int i=0; i<candidateIndexes.length; ++i){
			if(candidateIndexes[i] != -1){
				if(--target <= 0){
					return candidateIndexes[i];
				}
			}
		}

		return -1;
	}

	private int findLastSuitIndex(int type){
		for(int i=cards.length; --i>=0;){
			if(cards[i] != null && cards[i].suit == type){
				return i;
			}
		}

		return -1;
	}

	// Play a card when it is time to lead.
	public final PlayingCard playCard(){

		int index = -1;
		PlayingCard ret = null;

		try{
			PlayingCard card = game.getCurrentCard(); // current card
			int lead = card.suit;

			// First trick of the round.
			if(game.tricksPlayed == 0){
				
				if(hasSuit(lead)){
					index = findLastSuitIndex(0);
				}
				else if(holdsQueenOfSpades){
					int spadesCount = countSuit(2);
					
					// With a single spade, play the last diamond.
					if(spadesCount == 1){
						index = findLastSuitIndex(1);
					}
					else{
						// Without diamonds, play the last spade, or the first one when the last is
						// the queen.
						if((index = findLastSuitIndex(1)) == -1){
							if((index = findLastSuitIndex(2)) == findCard(2, 12)){
								index = findSuitIndex(2);
							}
						}
					}
					
					// Fall back to the last heart.
					if(index == -1){						
						index = findLastSuitIndex(3);
					}
				}
				else{
					// Try to play a diamond or a spade.
					if((index = pickCardIndex(false, true, true, false)) == -1){
						// Try to play a heart as the last alternative.
						index = pickCardIndex(false, false, false, true);
					}
				}

				ret = cards[index];
			}
			// Follow the lead suit.
			else if(hasSuit(lead)){
				// Get rid of the queen of spades while spades are led.
				if((lead == 2) && holdsQueenOfSpades && game.hasSpadeKingOrAce()){
					index = findCard(2, 12);
				} else if(game.countPlayed() == 3 && !game.hasQueenOfSpades() && game.countHearts()==0) {
					index = findLastSuitIndex(lead);
				} else {
					index = findSuitIndex(lead);
				}

				ret = cards[index];
			}
			// Cannot follow suit: play the queen of spades.
			else if(holdsQueenOfSpades){
				index = findCard(2, 12);
				ret = cards[index];
			}
			// Cannot follow suit: play the last heart.
			else if(hasSuit(3)){
				index = findLastSuitIndex(3);
				ret = cards[index];
			}
			else{
				index = pickCardIndex(true, true, true, true);
				ret = cards[index];
			}

			removeAt(index);
		}
		catch(Exception e){
			System.out.println("--getPlayerCardInfo--"+e);
		}
		
		return ret;
	}

	/**
	 * Playing a heart marks hearts as played; removeAt sets the same flag.
	 */
	public final PlayingCard playCardAt(int which){

		PlayingCard ret = cards[which];

		if(ret.suit == 3){
			game.heartsBroken=true;
		}

		removeAt(which);

		return ret;
	}

	/**
	 * Clears the queen flag or marks hearts played. remaining is decremented even when the slot is
	 * already null.
	 */
	private void removeAt(int which){
		if(cards[which] != null){
			if(cards[which].suit == 2 && cards[which].rank == 12) {
				holdsQueenOfSpades=false;
			} else if(cards[which].suit == 3){
				game.heartsBroken=true;
			}
		}

		remaining--;

		cards[which] = null;
	}

	// Hearts taken, plus 13 for the queen of spades.
	public final int getHandPoints(){
		// For example, the queen and 5 hearts give 18.
		return (tookQueen ? 13 : 0) + heartsTaken;
	}

	/**
	 * cards[which] must be non-null on the first trick, because it is read before the null check
	 * further down.
	 */
	public final boolean canPlayCard(int which){		
		if(game.tricksPlayed == 0){
			int index;
			// Not allowed to play another card when the 2 of clubs is on your hand.
			if((index = findCard(0, 2)) != -1 && index != which){
				return false;
			}
			// Not allowed to play queen of spade at the beginning of round.			
			if(cards[which].suit == 2 && cards[which].rank == 12){
				return false;
			}
			
			// Trying to play a heart.
			if(cards[which].suit == 3){
				// If the player has clubs or diamonds, play them first.
				if(hasSuit(0) || hasSuit(1)){
					return false;
				}
				// If the player has spades, they may only be the queen of spades.
				else if(hasSuit(2)){
					// Allow only with twelve hearts and the queen of spades on hand.
					if(countSuit(3) == 12 && findCard(2, 12) != -1)
						return true;
					else
						return false;
				}
				// If the player has no clubs, diamonds and spades, it is legal to open with hearts.
				else{
					return true;
				}
			}
		}

		if(cards[which] != null){
			PlayingCard card = cards[which];			
			PlayingCard currentCard = game.getCurrentCard();

			if(currentCard != null){

				// if it is not first card, but you have what's requested, use it.
				if(hasSuit(currentCard.suit)){
					if(card.suit == currentCard.suit){
						return true;
					}
					else{
						return false;
					}
				}
				else{
					return true;
				}
			}
			// Selected card is the first card in this round.
			else{
				// If the selected card is heart, ensure user plays with card of suit 3.
				if(card.suit == 3){
					if(game.heartsBroken){
						return true;
					}

					// A heart may lead before hearts are played only when every remaining card is
					// a heart.
					if(remaining <= countSuit(3)){
						return true;
					}
					else{
						return false;
					}
				}

				return true;
			}
		}
		else
			return false;
	}

	// Get total cards with the provided type.
	private int countSuit(int type){
		int total = 0;

		for(int i=0; i<cards.length; ++i){
			if(cards[i] != null && cards[i].suit == type){
				++total;
			}
		}

		return total;
	}

	// True if the player has a card with the given type, false otherwise.
	private boolean hasSuit(int type){
		// Rank -1 is findCard's wildcard for any rank.
		if(findCard(type, -1) != -1) return true;
		else return false;
	}

	/**
	 * Returns the first matching index. Rank -1 matches any card of the suit.
	 */
	private int findCard(int type, int rank){
		for(int i=0; i<cards.length; ++i){
			if(cards[i] != null && cards[i].suit == type){
				if(rank==-1){
					return i;
				}

				if(cards[i].rank == rank){
					return i;
				}
			}
		}

		return -1;
	}


	public final void addHeartsTaken(int heartsTaken){
		this.heartsTaken += heartsTaken;
	}

	public final void setTookQueen(){
		tookQueen=true;
	}


	/**
	 * swon must have at least four entries. -1 marks an empty slot, and other values map through
	 * Card.fromValue.
	 */
	public final void addWonCards(int[] swon) {
		for(int i=0; i<4; i++){
			if(swon[i]!=-1){
				wonCards.addElement(Card.fromValue(swon[i]));
			}
		}
	}
}
