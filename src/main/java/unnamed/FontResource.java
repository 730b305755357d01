package unnamed;

/** A font a ResourceFactory creates from a font path. */
interface FontResource {
}
