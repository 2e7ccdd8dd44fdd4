package zennotra.tb2basics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Remembered device addresses, kept as the [addresses] section of the settings.
 */
public class BettyHistory {
    private final Map<String, String> ipMap = new LinkedHashMap<>();

    public synchronized void setIPMap(Map<String, String> map) {
        ipMap.clear();
        ipMap.putAll(map);
    }

    public synchronized Map<String, String> toMap() {
        return new LinkedHashMap<>(ipMap);
    }
}
