// Stand-in for the selriFen JCA provider classes of the white-box crypto SDK (SKB) that are not
// in the tree; they run on the engine stand-in (com.selrifen.skb) with plain JCE operations.
package com.selrifen.skb.provider;

/** The engine's high-speed AES cipher, as a provider of its own. */
public class SkbHighSpeedAesProvider extends SkbProvider {

    public SkbHighSpeedAesProvider() {
        super("selriFenHighSpeedAes", "SKB high-speed AES provider");
        add("Cipher", "AES", a -> new SkbHighSpeedAesSpi());
    }
}
