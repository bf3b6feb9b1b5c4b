// The code's other name for the measurement flag-value supplier interface (stubs/app/dranelio).
package transition

typealias FlagSupplier = app.dranelio.FlagSupplier
