public final class NextStep {
		private PlayerHand p;
		private GameSession card;

		public NextStep(GameSession card) {
			this.card=card;
		}

		public final String toString() {
			return "NextStep user = "+p+",  card = "+card;
		}

		/**
		 * The card argument is not stored; only the player is kept.
		 */
		public final void setPlayer(PlayerHand p,PlayingCard card) {
			this.p=p;
		}
	}
