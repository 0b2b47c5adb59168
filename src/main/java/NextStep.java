/**
 * Holds a session and a player hand, shown by toString. setPlayer stores only the hand.
 */
public final class NextStep {
		private PlayerHand p;
		private GameSession session;

		public NextStep(GameSession session) {
			this.session=session;
		}

		public final String toString() {
			return "NextStep user = "+p+",  session = "+session;
		}

		public final void setPlayer(PlayerHand p,PlayingCard card) {
			this.p=p;
		}
	}
