/*
 * Stand-in for the GT SDK's model base: a model is built from its JSON text and written back as JSON
 * (Utils.saveModel/loadModel keep it in SharedPreferences).
 */
package vng.com.gtsdk.core.model;

public class ModelInfo {
    public ModelInfo(String json) {
    }

    public String toJson() {
        return "{}";
    }
}
