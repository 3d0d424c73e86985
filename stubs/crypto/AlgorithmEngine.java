// Stand-in for Tink's EngineWrapper: looks up a JCE engine by algorithm.
package crypto;

import java.security.NoSuchAlgorithmException;
import javax.crypto.NoSuchPaddingException;

public interface AlgorithmEngine {
    Object getInstance(String algorithm) throws NoSuchAlgorithmException, NoSuchPaddingException;
}
