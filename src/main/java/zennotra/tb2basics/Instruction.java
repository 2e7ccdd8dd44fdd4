package zennotra.tb2basics;

/**
 * One CoLa order: a name with its operator ("%hpv" sets hpv, "?hpv" asks for it) and a value,
 * written as "[%hpv 12]".
 */
public class Instruction {
    private final String name;
    private final Object value;

    public Instruction(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value == null ? "[" + name + "]" : "[" + name + " " + value + "]";
    }
}
