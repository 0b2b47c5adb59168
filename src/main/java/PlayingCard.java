/**
 * A playing card: its suit and its rank,
 * compared suit first.
 */
public final class PlayingCard
{
	public int suit;	
	public int rank;

	public PlayingCard		(int inSuit, int inRank)
	{
		suit		= inSuit;
		rank		= inRank;
	}

	/**
	 * Compares suit first, rank only when suits match; equal cards are not before each
	 * other.
	 */
	public final boolean		isBefore (PlayingCard inCard)
	{
		// This order is strict, so a hand sorted by it has no equal neighbours. HandTest.sorted
		// relies on that.
		if (suit < inCard.suit)
			return true;
		else if (suit > inCard.suit)
			return false;

		if (rank < inCard.rank)
			return true;
		
		return false;
	}
};
