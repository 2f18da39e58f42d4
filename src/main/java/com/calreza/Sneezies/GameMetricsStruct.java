/*
 * Plain holder for one package-visible int count named sneezies.
 */
package com.calreza.Sneezies;

public class GameMetricsStruct {
    int sneezies;
}
