import java.util.Vector;

public abstract class Sprite
{
  /**
  * The cards held by this sprite.
  */
  public Vector cards;

  public Sprite()
  {
    cards = new Vector();
  }

  /**
   * Stores the Card built from the numeric value, in call order.
   */
  public final void addCard(int value)
  {
    cards.addElement(Card.fromValue(value));
  }
}
