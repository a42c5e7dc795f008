/*
 * Defines four shared ChannelType constants carrying the values 1 to 4; the private constructor
 * stops other code from making more, and getValue returns the stored number.
 */
package unnamed;

public class ChannelType implements ValueEnum {

    private final int value;


    public static final ChannelType TYPE_ONE = new ChannelType(1);
    public static final ChannelType TYPE_TWO = new ChannelType(2);
    public static final ChannelType TYPE_THREE = new ChannelType(3);
    public static final ChannelType TYPE_FOUR = new ChannelType(4);

    private ChannelType(int value) {
        this.value = value;
    }


    @Override
    public int getValue() {
        return this.value;
    }
}
