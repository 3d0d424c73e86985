// Stand-in for Play services' TaskCompletionSource: keeps the result a call sets on it.
package completion;

public final class CompletionSource {
    public Object result;
    public boolean complete;

    public void setResult(Object result) {
        this.result = result;
        this.complete = true;
    }
}
