/*
 * index starts at -1, intValue at 0 and text as empty; the constructor does not store its
 * EepromManager argument.
 */
package DorsaRo;

final class ItemState
{
    int index;
    int intValue;
    String text;

    {
        // set default values
        index = -1;
        intValue = 0;
        text = "";
    }

    public ItemState(EepromManager owner)
    {
    }
}
