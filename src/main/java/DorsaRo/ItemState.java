package DorsaRo;

final class ItemState
{
    int index;
    int count;
    String text;

    {
        // set default values
        index = -1;
        count = 0;
        text = "";
    }

    /**
     * The owner argument is not stored; the initializer sets the defaults.
     */
    public ItemState(EepromManager myItemOwner)
    {
    }
}
