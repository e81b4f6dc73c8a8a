package com.selrifen.skb.provider;

/** The engine's high-speed AES cipher, as a provider of its own. */
public class SkbHighSpeedAesProvider extends SkbProvider {

    public SkbHighSpeedAesProvider() {
        super("selriFenHighSpeedAes", "SKB high-speed AES provider");
        // Only AES is registered, and the factory ignores the algorithm name.
        add("Cipher", "AES", a -> new SkbHighSpeedAesSpi());
    }
}
