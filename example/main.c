/* Sample source for the example project: counts to ten and returns the sum. */
int add(int a, int b)
{
    return a + b;
}

int main(void)
{
    int i, sum = 0;
    for (i = 1; i <= 10; i++) {
        sum = add(sum, i);
    }
    return sum == 55 ? 0 : 1;
}
