/*
 * Converts arbitrary objects to int, long or String values. toInteger and toLong map Booleans to 1
 * or 0, Characters to their code and the standard number types by Java narrowing, and otherwise
 * parse toString(). They return null on null input or a failed parse, and getInt, getLong and
 * getString put the caller's default in place of null.
 */
package unnamed;

/**
 * 所有对象都是Object，将所有对象转换为基本类型
 *
 */
public class ObjectConverter
{
    /**
     * 转换为int，无法转换时返回默认值
     *
     * @param defaultValue 默认值
     */
    public static int getInt(Object in, int defaultValue)
    {

        Integer out = toInteger(in);

        // Unboxes the result; null from toInteger, for null input or unparsable text, yields
        // defaultValue instead.
        return out == null ? defaultValue : out;

    }


    public static long getLong(Object in, long defaultValue)
    {

        Long out = toLong(in);

        return out == null ? defaultValue : out;

    }

    public static Integer toInteger(Object in)
    {

        if (in == null)
        {

            return null;

        }

        Integer out = null;

        if (in instanceof Boolean)
        {

            if (((Boolean) in).booleanValue())
            {

                out = Integer.valueOf(1);

            }

            else
            {

                out = Integer.valueOf(0);

            }

        }

        else if (in instanceof Byte)
        {

            out = Integer.valueOf(((Byte) in).intValue());

        }

        else if (in instanceof Character)
        {

            // A Character yields its UTF-16 code unit, e.g. 'A' gives 65.
            out = Integer.valueOf((int) ((Character) in).charValue());

        }

        else if (in instanceof Short)
        {

            out = Integer.valueOf(((Short) in).intValue());

        }

        else if (in instanceof Integer)
        {

            out = Integer.valueOf(((Integer) in).intValue());

        }

        else if (in instanceof Long)
        {

            // A Long keeps only its low 32 bits, e.g. 4294967297L gives 1.
            out = Integer.valueOf(((Long) in).intValue());

        }

        else if (in instanceof Float)
        {

            // Float and Double truncate toward zero, e.g. 3.9 gives 3 and -3.9 gives -3. NaN gives
            // 0, and values beyond the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
            out = Integer.valueOf(((Float) in).intValue());

        }

        else if (in instanceof Double)
        {

            out = Integer.valueOf(((Double) in).intValue());

        }

        else
        {

            String buffer = in.toString();

            try
            {

                // Integer.valueOf accepts only an optional sign and decimal digits, so "42" gives
                // 42. Inputs such as " 42", "4.2" or values beyond the int range fail, and out
                // stays null.
                out = Integer.valueOf(buffer);

            }

            catch (Exception exc)
            {


            }

        }

        return out;

    }

    public static Long toLong(Object in)
    {

        if (in == null)
        {

            return null;

        }

        Long out = null;

        if (in instanceof Boolean)
        {

            if (((Boolean) in).booleanValue())
            {

                out = Long.valueOf(1);

            }

            else
            {

                out = Long.valueOf(0);

            }

        }

        else if (in instanceof Byte)
        {

            out = Long.valueOf(((Byte) in).longValue());

        }

        else if (in instanceof Character)
        {

            out = Long.valueOf((long) ((Character) in).charValue());

        }

        else if (in instanceof Short)
        {

            out = Long.valueOf(((Short) in).longValue());

        }

        else if (in instanceof Integer)
        {

            out = Long.valueOf(((Integer) in).longValue());

        }

        else if (in instanceof Long)
        {

            out = Long.valueOf(((Long) in).longValue());

        }

        else if (in instanceof Float)
        {

            // As in toInteger, fractions truncate toward zero and out-of-range values clamp to the
            // long limits.
            out = Long.valueOf(((Float) in).longValue());

        }

        else if (in instanceof Double)
        {

            out = Long.valueOf(((Double) in).longValue());

        }

        else
        {

            String buffer = in.toString();

            try
            {

                // Same parse rule as toInteger, with the long range as the limit.
                out = Long.valueOf(buffer);

            }

            catch (Exception exc)
            {


            }

        }


        return out;

    }


    public static String toStringOrNull(Object out)
    {

        return out == null ? null : out.toString();

    }

    /**
     * Any non-null object yields its toString(); only null falls back to defaultValue.
     */
    public static String getString(Object out, String defaultValue)
    {

        String result = ObjectConverter.toStringOrNull(out);

        return result != null ? result : defaultValue;

    }

}
