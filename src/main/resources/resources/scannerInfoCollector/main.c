/* Input for the compiler when it lists its predefined macros. */
int main(void) { return 0; }
