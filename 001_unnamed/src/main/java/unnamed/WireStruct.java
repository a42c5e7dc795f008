/*
 * Turns subclasses into Thrift protocol calls and back by reflection. fields() resolves the FIELDS
 * names to Field objects once per class and caches them. write walks that array, emitting each
 * non-null value under id index + 1, and read maps incoming ids back onto the same array.
 * writeValue and readValue recurse through lists, maps and nested structs, with wireType choosing
 * the branch on both sides. Equality compares every listed field with deepEquals.
 */
package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Base of the package service structs. A subclass names its wire fields, in id order, in a
 * static String[] FIELDS: the field at index i has id i + 1. The Java type of a field gives its
 * wire type: int i32, long i64, double, String string, byte[] binary, a PackageData struct, a
 * List (sent as list, read into a Vector) of those, a Map (read into a Hashtable) of those.
 * Null fields are not written. On read, unknown ids and fields of another type are skipped.
 */
public abstract class WireStruct implements PackageData {

    /**
     * One descriptor with an empty name serves every class's writes.
     */
    private static final TStruct STRUCT_DESC = new TStruct("");
    /**
     * Keyed by the concrete class; two threads that miss at once each build an array with the same
     * content, and the later put wins.
     */
    private static final Map<Class<?>, Field[]> FIELDS_OF = new ConcurrentHashMap<>();

    private Field[] fields() {
        Field[] fields = FIELDS_OF.get(getClass());
        if (fields == null) {
            try {
                // The search starts at the runtime class and goes upward, so a subclass without
                // its own FIELDS uses its superclass's list.
                Field names = declaredField(getClass(), "FIELDS");
                names.setAccessible(true);
                // get(null) reads the static array; a missing FIELDS, or a name that matches no
                // field, ends in an IllegalStateException carrying the class name.
                String[] n = (String[]) names.get(null);
                fields = new Field[n.length];
                // For UpdateWrapper's {"result", "detail"}, fields[0] is result with wire id 1 and
                // fields[1] is detail with id 2.
                for (int i = 0; i < n.length; i++) {
                    fields[i] = declaredField(getClass(), n[i]);
                    // Needed because subclasses declare their wire fields private.
                    fields[i].setAccessible(true);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(getClass().getName(), e);
            }
            FIELDS_OF.put(getClass(), fields);
        }
        return fields;
    }

    /** The field of this name in the class or, for a struct that extends another, in a superclass. */
    public static Field declaredField(Class<?> type, String name) throws NoSuchFieldException {
        // The first class up the chain that declares the name wins, so a subclass field hides a
        // superclass field of the same name.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Turns the checked access exception into an unchecked one so write, read and isEqualTo need
     * not declare it.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> rawType(Type type) {
        // For List<AdSlot> this gives List; a plain Class comes back as itself.
        return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    }

    private static Type typeArg(Type type, int i) {
        return ((ParameterizedType) type).getActualTypeArguments()[i];
    }

    /**
     * Primitive and boxed types share a wire type. String and byte[] both give STRING, so
     * readValue tells them apart again by raw type. Any other type, boolean for one, throws
     * IllegalArgumentException as soon as such a field is written, read or matched.
     */
    private static byte wireType(Type type) {
        Class<?> c = rawType(type);
        if (c == int.class || c == Integer.class) {
            return TType.I32;
        }
        if (c == long.class || c == Long.class) {
            return TType.I64;
        }
        if (c == double.class || c == Double.class) {
            return TType.DOUBLE;
        }
        if (c == String.class || c == byte[].class) {
            return TType.STRING;
        }
        if (PackageData.class.isAssignableFrom(c)) {
            return TType.STRUCT;
        }
        if (List.class.isAssignableFrom(c)) {
            return TType.LIST;
        }
        if (Map.class.isAssignableFrom(c)) {
            return TType.MAP;
        }
        throw new IllegalArgumentException("no wire type for " + c);
    }

    @Override
    public void write(TProtocol out) throws TException {
        Field[] fields = fields();
        out.writeStructBegin(STRUCT_DESC);
        for (int i = 0; i < fields.length; i++) {
            Object value = get(fields[i], this);
            // Field.get boxes primitives, so int, long and double fields are never null and are
            // always written, 0 included.
            if (value != null) {
                Type type = fields[i].getGenericType();
                // The header's type comes from the declared type, not the value's runtime class;
                // the id comes from the position in FIELDS.
                out.writeFieldBegin(new TField("", wireType(type), (short) (i + 1)));
                writeValue(out, type, value);
                out.writeFieldEnd();
            }
        }
        // The STOP marker is what ends the field loop in read.
        out.writeFieldStop();
        out.writeStructEnd();
    }

    private static void writeValue(TProtocol out, Type type, Object value) throws TException {
        switch (wireType(type)) {
            // The casts rely on the value matching the declared type, which Field.get guarantees
            // for these primitive and boxed fields.
            case TType.I32: out.writeI32((Integer) value); break;
            case TType.I64: out.writeI64((Long) value); break;
            case TType.DOUBLE: out.writeDouble((Double) value); break;
            case TType.STRING:
                // Only the value's runtime type separates binary from text here, as both share the
                // STRING wire type.
                if (value instanceof byte[]) {
                    out.writeBinary(ByteBuffer.wrap((byte[]) value));
                } else {
                    out.writeString((String) value);
                }
                break;
            // A nested struct writes its own begin, fields and stop through its own FIELDS list.
            case TType.STRUCT: ((PackageData) value).write(out); break;
            case TType.LIST:
                List<?> list = (List<?>) value;
                // For Vector<AdSlot> the element type is AdSlot, so the list header says STRUCT
                // and each element is written as a nested struct.
                Type e = typeArg(type, 0);
                out.writeListBegin(new TList(wireType(e), list.size()));
                for (Object o : list) {
                    writeValue(out, e, o);
                }
                out.writeListEnd();
                break;
            // Only MAP reaches here, since wireType throws for every type outside the handled
            // cases.
            default:
                Map<?, ?> map = (Map<?, ?>) value;
                Type k = typeArg(type, 0), v = typeArg(type, 1);
                out.writeMapBegin(new TMap(wireType(k), wireType(v), map.size()));
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    writeValue(out, k, entry.getKey());
                    writeValue(out, v, entry.getValue());
                }
                out.writeMapEnd();
        }
    }

    @Override
    public void read(TProtocol in) throws TException {
        Field[] fields = fields();
        in.readStructBegin();
        for (TField field = in.readFieldBegin(); field.type != TType.STOP; field = in.readFieldBegin()) {
            // Ids start at 1 on the wire, so id 1 maps to index 0; id 0, negative ids and ids past
            // the array fall through to skip.
            int i = field.id - 1;
            // A field sent with another wire type, say i64 for an int field, is skipped and the
            // field keeps its current value.
            if (i >= 0 && i < fields.length && field.type == wireType(fields[i].getGenericType())) {
                try {
                    // Field.set unboxes the Integer, Long or Double that readValue returns into a
                    // primitive field.
                    fields[i].set(this, readValue(in, fields[i].getGenericType()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            } else {
                // Skipping consumes the whole value, nested ones too, so the next readFieldBegin
                // starts on a field boundary.
                TProtocolUtil.skip(in, field.type);
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }

    private static Object readValue(TProtocol in, Type type) throws TException {
        switch (wireType(type)) {
            case TType.I32: return in.readI32();
            case TType.I64: return in.readI64();
            case TType.DOUBLE: return in.readDouble();
            case TType.STRING:
                // The declared type decides between text and bytes, because the wire type is
                // STRING for both.
                if (rawType(type) == String.class) {
                    return in.readString();
                }
                ByteBuffer buffer = in.readBinary();
                // Copies just the bytes between position and limit into a new array, so the field
                // does not share the protocol's buffer.
                byte[] bytes = new byte[buffer.remaining()];
                buffer.get(bytes);
                return bytes;
            case TType.STRUCT:
                PackageData struct;
                try {
                    // The struct class needs an accessible no-argument constructor; an abstract
                    // class or a missing constructor throws IllegalStateException.
                    struct = (PackageData) rawType(type).newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
                struct.read(in);
                return struct;
            case TType.LIST:
                TList list = in.readListBegin();
                Type e = typeArg(type, 0);
                // Elements of another wire type are skipped one by one, so a 3-element list of the
                // wrong type reads as an empty Vector with the stream still in step.
                Vector<Object> items = new Vector<>(list.size);
                for (int i = 0; i < list.size; i++) {
                    if (list.elemType == wireType(e)) {
                        items.add(readValue(in, e));
                    } else {
                        TProtocolUtil.skip(in, list.elemType);
                    }
                }
                in.readListEnd();
                return items;
            default:
                TMap map = in.readMapBegin();
                Type k = typeArg(type, 0), v = typeArg(type, 1);
                Hashtable<Object, Object> entries = new Hashtable<>();
                // The check is made once for the whole map; on a mismatch every key and value is
                // still consumed and the result is an empty Hashtable.
                boolean typesMatch = map.keyType == wireType(k) && map.valueType == wireType(v);
                for (int i = 0; i < map.size; i++) {
                    if (typesMatch) {
                        entries.put(readValue(in, k), readValue(in, v));
                    } else {
                        TProtocolUtil.skip(in, map.keyType);
                        TProtocolUtil.skip(in, map.valueType);
                    }
                }
                in.readMapEnd();
                return entries;
        }
    }

    /** Same class and every wire field equal. */
    public boolean isEqualTo(Object that) {
        // Exact class match, so an instance of a subclass never equals one of its superclass.
        if (that == null || that.getClass() != getClass()) {
            return false;
        }
        for (Field field : fields()) {
            // deepEquals compares byte[] fields by content and nested structs through their own
            // equals.
            if (!Objects.deepEquals(get(field, this), get(field, that))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean equals(Object that) {
        return isEqualTo(that);
    }

    @Override
    public int hashCode() {
        // The same value for every instance keeps hashCode consistent with the field-by-field
        // equals, whatever the fields hold.
        return 0;
    }
}
