// Stand-in for the host platform's confirmation types.
package kd.bos.form;

public enum ConfirmTypes {
    Default
}
