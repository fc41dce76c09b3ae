package calrevik;

/**
 * The requests of SupermicroCMMGetSysInfoHandler, in the order they are made.
 */
enum GetNodeSysInfoPhase {
	GET_GUID,
	GET_SERIAL_NUMBER
}
