// Stand-in for kotlin's NoWhenBranchMatchedException as the bundled code makes it.
package exceptions;

import kotlin.NoWhenBranchMatchedException;

public final class UnmatchedBranchException extends NoWhenBranchMatchedException {
    public UnmatchedBranchException(int unused) {
        super();
    }
}
