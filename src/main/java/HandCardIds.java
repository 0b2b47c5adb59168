/**
 * Declares an empty final class that extends Sprite and adds no members of its own.
 */
public final class HandCardIds extends  Sprite {
}
