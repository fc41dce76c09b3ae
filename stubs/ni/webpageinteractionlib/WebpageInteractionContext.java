// Stand-in for the web page interaction library's context; no web page is read here.
package ni.webpageinteractionlib;

public class WebpageInteractionContext {
}
