// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart 3.1.0, served only by JitPack, not here):
// the description text of a chart.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
