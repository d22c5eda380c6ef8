// Stands in for the app's backend, which can't be had here: one area of its paths.
package backend;

/** A group of paths; each area registers its routes on the backend with Backend.serve. */
interface Area {
    void addTo(Backend backend);
}
