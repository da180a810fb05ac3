/*
 * Declares one no-argument, no-result action for an implementer to perform.
 */
package app.ads;

public interface DisconnectStep {

    void execute();
}
