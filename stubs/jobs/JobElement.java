// Stand-in for kotlinx's Job as a context element the bundled code tests for.
package jobs;

import context.CoroutineElement;

public interface JobElement extends CoroutineElement {
}
